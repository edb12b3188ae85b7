/*
 * Routes a click to one of three handlers, picked by the type fixed at construction, and casts
 * target to the class that handler needs.
 */
package app.scan;

import android.view.View;

import com.huawei.camera2.function.qrcoderecognition.QrCodeRecognitionFunction;
import com.huawei.camera2.ui.element.userguide.BaliUserGuideUiUpdater;
import com.huawei.camera2.ui.render.PopupButton;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final Object target;

    public final int type;

    public ViewClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // 0 goes to the static QR icon handler, 1 to the user guide's next button and any other
        // value to PopupButton; a target of the wrong class fails the cast with
        // ClassCastException.
        switch(type) {
            case 0:
                QrCodeRecognitionFunction.onQrIconClick((QrCodeRecognitionFunction) target);
                break;
            case 1:
                ((BaliUserGuideUiUpdater) target).onNextButtonClick(view);
                break;
            default:
                ((PopupButton) target).onDefaultClick(view);
                break;
        }
    }
}
