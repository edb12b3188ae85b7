/*
 * Defers one static call, chosen by the action code, until run, with the target and argument fixed
 * at construction. Codes 0 through 6 go to ModeTabBarController, NorraToScene2Extension,
 * BaseMivoViaVideoFunction, SurfaceListManagerImpl, ClipsReviewPage, CenterButtonArea and
 * ModeSwitcher in that order, and any other code applies half-fold parameters to a MainViewPage.
 * The call runs on whatever thread executes the runnable, so posting it to a handler or executor
 * decides where the work happens.
 */
package mivovia.material;

import android.content.Intent;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.functionbase.BaseMivoViaVideoFunction;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.container.CenterButtonArea;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.page.MainViewPage;

import java.util.List;

import app.mode3.ModePluginWrap;
import app.preview.surface.SurfaceListManagerImpl;
import norrato.NorraToScene2Extension;

public final class ActionRunnable implements Runnable
{
    public final int action;
    public final Object target;
    public final Object argument;
    
    public ActionRunnable(final int action, final Object target, final Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        Object argument = this.argument;
        final Object target = this.target;
        // No code is range-checked: an unknown value such as 7 or -1 falls to the default branch
        // and treats the target as a MainViewPage. Each branch casts target and argument
        // unchecked, so mismatched types throw ClassCastException.
        switch (action) {
            default: {
                MainViewPage.applyUiHalfFoldParams((MainViewPage)target, (UiType) argument);
                break;
            }
            case 6: {
                ModeSwitcher.applyModeExpand((ModeSwitcher)target, (ModeInfo)argument);
                break;
            }
            case 5: {
                CenterButtonArea.doShutterAnimationOnUi((CenterButtonArea)target, (ModeConfiguration) argument);
                break;
            }
            case 4: {
                ClipsReviewPage.applyAltFoldTransform((ClipsReviewPage)target, (int[]) argument);
                break;
            }
            case 3: {
                SurfaceListManagerImpl.doAddSurfaceList((SurfaceListManagerImpl)target, (List) argument);
                break;
            }
            case 2: {
                BaseMivoViaVideoFunction.runStartShareIntent((BaseMivoViaVideoFunction)target, (Intent)argument);
                break;
            }
            case 1: {
                NorraToScene2Extension.addSceneIcons((NorraToScene2Extension)target, (List) argument);
                break;
            }
            case 0: {
                ModeTabBarController.updateCurrentStatus((ModeTabBarController)target, (ModePluginWrap) argument);
                break;
            }
        }
    }
}
