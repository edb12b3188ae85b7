/*
 * Inflates the panorama 3D guide layout and fills in its two tip texts. The first tip is built
 * from HTML holding the mode name and the protocol text. The last occurrence of the protocol text
 * is then made clickable to open a policy URL in a browser, the links are recoloured, and a
 * no-underline span is laid over the whole text. The second tip is plain formatted text holding
 * the mode name.
 */
package com.huawei.camera2.mode.panorama3d;

import com.huawei.camera.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.camera2.utils.FyuseSdkUtils;

public class PanoramaFyuseGuideView extends LinearLayout {
    private Context mContext;

    public PanoramaFyuseGuideView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // The layout must be inflated into this view first, or findViewById cannot find the tip
        // views.
        LayoutInflater.from(mContext).inflate(R.layout.panoramas_guide_fyuse_view, this);
        TextView fyusePolicyTextView = (TextView) this.findViewById(R.id.fyuse_panorama_tip1);
        this.setTextViewLink(fyusePolicyTextView);
        this.setTextViewTip();
    }

    private void setTextViewLink(TextView textView) {
        textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.full_view_3d_fyuse_guide_tip1),
                FyuseSdkUtils.getPanorama3DString(mContext), mContext.getResources()
                        .getString(R.string.panorama_guide_protocol))));
        // Runs after the formatted HTML has been set, so it searches the text as displayed.
        setOneClickableSpan(textView, mContext.getResources().getString(R.string.panorama_guide_protocol),
                new FyusePolicyClickSpan());
        textView.setLinkTextColor(getResources().getColor(R.color.panoramas_link_text_below_color));
        // Runs after the clickable span is in place. The no-underline span only takes effect when
        // the stored text is Spannable; otherwise nothing changes.
        removeHyperLinkUnderline(textView);
        textView.postInvalidate();
    }

    private void removeHyperLinkUnderline(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            Spannable s = (Spannable) tv.getText();
            s.setSpan(new NoUnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void setOneClickableSpan(TextView textView, String clickableStr, ClickableSpan spanIns) {
        SpannableString spannableString = new SpannableString(textView.getText());
        // lastIndexOf picks the final occurrence. Example: text "Read the Policy" with clickable
        // "Policy" gives start 9 and end 15. If the string is absent (start -1) or empty (start
        // equals end), the bounds check skips the span, but the text and movement method are still
        // set.
        final int start = spannableString.toString().lastIndexOf(clickableStr);
        final int end = start + clickableStr.length();
        final int bufLenth = 0;
        if (start >= bufLenth && start < end && end <= textView.length()) {
            spannableString.setSpan(spanIns, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setTextViewTip() {
        TextView textView = (TextView) this.findViewById(R.id.fyuse_panorama_tip2);
        textView.setText(String.format(getResources().getString(R.string.full_view_3d_fyuse_guide_tip2),
                FyuseSdkUtils.getPanorama3DString(mContext)));
    }

    private class FyusePolicyClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The URL comes from a string resource. If no activity can handle the view intent, a
            // short toast is shown instead.
            String url = widget.getContext().getString(R.string.fyuse_policy_url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String errorTip = mContext.getString(R.string.toast_cannot_open_browser);
                Toast.makeText(mContext, errorTip, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Bold text and the removed underline are applied only when a paint is supplied.
            if (ds != null) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Clears only the underline and skips the superclass call, leaving all other draw state
     * unchanged.
     */
    private static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
