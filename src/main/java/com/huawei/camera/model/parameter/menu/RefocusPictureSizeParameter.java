/*
 * Picture size parameter that takes its conflict state from the registered PictureSizeParameter
 * rather than keeping its own. conflict and unConflict are forwarded to that instance. get reads
 * that instance's conflicts and supports to choose a size. With no conflicts, get returns this
 * object's own stored value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.CollectionUtil;

import java.util.Iterator;
import java.util.List;

public class RefocusPictureSizeParameter extends PictureSizeParameter
{
    private static final String TAG = "CAMERA3_" + RefocusPictureSizeParameter.class.getSimpleName();

    private PictureSizeParameter pictureSizeParameter;

    public RefocusPictureSizeParameter(CameraContext cameraContext)
    {
        super(cameraContext);
        // The instance is looked up once, at construction. conflict, unConflict and get all
        // dereference it, so a PictureSizeParameter must already be registered when this object is
        // created.
        pictureSizeParameter = mCameraContext.getParameterManager().getParameter(PictureSizeParameter.class);
    }

    @Override
    public void conflict(Conflict conflict)
    {
        pictureSizeParameter.conflict(conflict);
    }

    @Override
    public boolean unConflict(Conflict conflict)
    {
        return pictureSizeParameter.unConflict(conflict);
    }
    
    @Override
    public String get()
    {
        List<Conflict> conflicts = pictureSizeParameter.getConflicts();
        if (null == conflicts || 0 == conflicts.size()) {
            return super.get();
        }
        else {
            List<Support> supports = pictureSizeParameter.getSupports();
            if (!CollectionUtil.isEmptyCollection(supports)) {
                // Conflicts are scanned from the last entry to the first. Within a conflict, its
                // values are checked in order. For conflicts [A, B], the first of B's values found
                // in supports is returned before A is examined.
                for (int index = conflicts.size() - 1; index >= 0; index--) {
                    Conflict conflict = conflicts.get(index);
                    List<String> conflictSupports = conflict.getSupportedValues();
                    Iterator<String> iterator = conflictSupports.iterator();
                    while (iterator.hasNext()) {
                        String size = iterator.next();
                        if (CollectionUtil.containsSupportValue(supports, size)) {
                            return size;
                        }

                    }

                }

                // Null when no value allowed by any conflict appears in the shared supports.
                return null;
            }
            else {
                // Null when the shared parameter has no supports, even though conflicts exist.
                return null;
            }
        }
    }

}
