/*
 * Link handler for TextViews: a tapped link is not opened directly but shows
 * ParentalControlFragment first. The URL opens in a Custom Tab only when that fragment's success
 * listener runs. setViewToOpenParentalControl must be called first with the hosting fragment and a
 * container id, because the gate is placed in that fragment's parent's child fragment manager. All
 * TextViews share one instance, so the most recent caller's fragment and container are used.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import br.com.belvizo.discover.R;
import br.com.belvizo.discover.oxford.MyApplication;
import br.com.belvizo.discover.oxford.fragments.ParentalControlFragment;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod sInstance;
    private int parentalContainerId;

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        return sInstance;
    }

    private Fragment fragment;

    public void setViewToOpenParentalControl(Fragment view, int containerId) {
        this.parentalContainerId = containerId;
        this.fragment = view;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only finger-up events are checked for links; every other action goes to
        // LinkMovementMethod.
        if ((action == MotionEvent.ACTION_UP)) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point into layout coordinates: padding is removed and scroll is
            // added, then the point is mapped to a line and a character offset. Example: a touch
            // at x 120 with left padding 20 and scrollX 0 gives x 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the offset returns the spans covering that character, and the
            // first one is cast to URLSpan.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                onClickExternalLinkListener(((URLSpan) link[0]).getURL());
                // Returns without calling super, so the default link click does not fire.
                return false;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private void onClickExternalLinkListener(final String url) {
        AudioHelper.getInstance(MyApplication.getContext()).playAudio(R.raw.btn_forward);

        ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
        parentalControlFragment.setSuccessListener(new Runnable() {
            @Override
            public void run() {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(MyApplication.getContext().getResources().getColor(R.color.black));
                builder.enableUrlBarHiding();
                CustomTabsIntent customTabsIntent = builder.build();
                // The fragment field is read when the gate succeeds, not when the link was tapped.
                customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(url));
            }
        });

        try {
            // The gate replaces the container's content in the parent's child manager with
            // back-stack entry "parental", so pressing back removes it. commitAllowingStateLoss
            // lets the commit go through even after state is saved. Any exception, such as from an
            // unset fragment, is printed.
            fragment.getParentFragment().getChildFragmentManager()
                    .beginTransaction()
                    .addToBackStack("parental")
                    .setCustomAnimations(R.anim.fade_up,
                            R.anim.fade_close, R.anim.fade_up, R.anim.fade_close)
                    .replace(parentalContainerId, parentalControlFragment, "parental")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
