/*
 * Forwards clicks on the text recognition button to TextRecognitionFunction.onTextButtonClick with
 * the function given at construction.
 */
package textrecognition;

import android.view.View;

public final class TextRecognitionClickListener implements View.OnClickListener {
    public final TextRecognitionFunction owner;

    public TextRecognitionClickListener(TextRecognitionFunction owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        TextRecognitionFunction.onTextButtonClick(this.owner);
    }
}
