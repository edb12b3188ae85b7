/*
 * Smart focus tip layout whose close text view forwards clicks to an OperationCallBack. The owner
 * supplies the callback through setOperationCallBack. onFinishInflate attaches the click listener
 * to the close view. Clicks that arrive while no callback is set are ignored.
 */
package com.huawei.camera2.function.smartfocus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.Log;

public class SmartFocusTip extends RelativeLayout
{
    /**
     * The tag uses SmartFocusExtension's simple name, so this view logs under the extension's tag.
     */
    private static final String TAG = SmartFocusExtension.class.getSimpleName();

    private OperationCallBack callBack;

    public SmartFocusTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOperationCallBack(OperationCallBack callBack){
        this.callBack = callBack;
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        TextView smartFocusTipCodeView = findViewById(R.id.smart_Focus_close);
        smartFocusTipCodeView.setOnClickListener(clickListener);
        Log.debug(TAG, "onFinishInflate over");
    }

    /**
     * Field initializers run during construction, so this listener already exists when
     * onFinishInflate attaches it. It reads callBack at click time, so a callback set after
     * inflation still takes effect.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            if(callBack != null){
                callBack.operationStop();
            }
        }
    };

    /**
     * Protected visibility limits implementers to this package and to subclasses.
     */
    protected interface OperationCallBack{
        public void operationStop();
    }
}
