/*
 * Static UI helpers used across the app: toasts, screen size and unit conversion, full-screen
 * window flags, card shadows, height animations for showing and hiding views, decimal trimming for
 * text input and dialog dismissal. Every helper reads the context and resources from AppContext,
 * so AppContext must be filled in before this class is first touched. The two static blocks run in
 * source order when the class loads. The first builds the toast helper, and the second captures
 * the screen size once, so that size reflects the display and orientation at that moment.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class UiUtils {

    /**
     * One instance is built at class load, and every showMessage call goes through it.
     */
    private static ToastHelper msgHelper;

    static {
        msgHelper = new ToastHelper(AppContext.context);
    }

    /**
     * Pixel size of the default display, read once at class load; later rotation or resizing does
     * not change these values.
     */
    public static final int screenWidth;
    public static final int screenHeight;

    static {
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
    }

    /**
     * Width and height go straight into layout params, so they are pixels or
     * MATCH_PARENT/WRAP_CONTENT. FIT_XY stretches the image to fill that box without keeping its
     * aspect ratio.
     */
    public static ImageView createImageView(int imageRes, int width, int height) {
        ImageView imageView = new ImageView(AppContext.context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(imageRes);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }


    public static void stopAll(ArrayList<com.hitomi.cslibrary.CrazyShadow> drawers) {

        // A null list is ignored; otherwise each shadow is removed in list order.
        if (drawers != null) {
            for (com.hitomi.cslibrary.CrazyShadow drawer : drawers) {
                drawer.remove();
            }
        }

    }


    /**
     * Build drawer list
     */

    public static ArrayList<com.hitomi.cslibrary.CrazyShadow> buildDrawerList(Activity activity, View[] views, int mode,
            int shadowRadius, int corner) {
        ArrayList<com.hitomi.cslibrary.CrazyShadow> drawers = new ArrayList<com.hitomi.cslibrary.CrazyShadow>();
        // One builder is shared by all views. Radius and corner are given in dp and converted to
        // pixels here, and the base colour, white background and drawer implementation are fixed.
        com.hitomi.cslibrary.CrazyShadow.Builder builder = new com.hitomi.cslibrary.CrazyShadow.Builder() //
                .setContext(activity) //
                .setDirection(mode) //
                .setShadowRadius(dpToPx(shadowRadius)) //
                .setBaseShadowColor(Color.parseColor("#4b999999"))
                .setCorner(dpToPx(corner))
                .setBackground(Color.WHITE).setImpl("drawer");

        // Each view gets its own shadow in array order, and the returned list can later be passed
        // to stopAll; an empty array gives an empty list.
        for (View view : views) {
            drawers.add(builder.action(view));
        }

        return drawers;
    }


    /**
     * Show message.
     *
     * @param message the message
     */
    public static void showMessage(String message) {
        msgHelper.showShortText(message);
    }


    /**
     * Get drawable by name.
     */
    private static Drawable getDrawableByName(String name) {

        // The id is resolved by name at runtime, and getIdentifier returns 0 when no drawable of
        // that name exists in the package; getDrawable then throws Resources.NotFoundException.
        int id = AppContext.resources.getIdentifier(name, "drawable", AppContext.context.getPackageName());
        return AppContext.resources.getDrawable(id);

    }

    /**
     * API 20 and up make the status bar transparent where Lollipop APIs exist and then set the
     * layout flags; Jelly Bean through KitKat get only the layout flags; anything older falls back
     * to FLAG_FULLSCREEN.
     */
    public static void setFullScreen(Window window) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            hideSystemUi(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideSystemUi(window);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    private static void hideSystemUi(Window window) {
        // These two flags let the content lay out behind the status bar with stable insets; no
        // hide flag is set, so the bars stay on screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    public static String getTrimmedText(TextView textView) {
        // Leading and trailing whitespace is removed, so a field holding only spaces yields an
        // empty string.
        return textView.getText().toString().trim();
    }

    /**
     * Get screen width.
     *
     * @return the int
     */
    private static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Goes through the window service on the app-wide context, so no activity is needed during
        // static initialisation.
        WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Get screen height.
     *
     * @return the int
     */
    private static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


    public static boolean isTablet() {
        // Masks out the size bits of screenLayout. The size constants rise with screen size, so
        // both LARGE and XLARGE count as a tablet.
        return (AppContext.resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float pxToDp(float px) {
        // Not rounded: at density 2.0, 301 px gives 150.5 dp.
        return px / AppContext.resources.getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Truncates rather than rounds: at density 1.5, 3 dp gives 4.5, which becomes 4.
        return (int) (dp * AppContext.resources.getDisplayMetrics().density);
    }

    public static int spToPx(float sp) {
        // The added 0.5 rounds positive values to nearest: at scaledDensity 2.0, 7.3 sp gives 14.6
        // + 0.5, which becomes 15. scaledDensity includes the user's font scale.
        return (int) (sp * AppContext.resources.getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        // A null transformation shows the raw text; hiding installs a new masking transformation
        // on each call.
        editText.setTransformationMethod(visible ? null :
                new PasswordTransformationMethod());
    }

    public static void showLongToast(String text) {
        // Toast.makeText needs a Looper thread, normally the main one; WebJsBridge.showToast posts
        // to the main handler before calling this.
        Toast.makeText(AppContext.context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(String text) {
        Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getActionBarHeight() {

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize; otherwise the complex dimension
        // is converted to whole pixels for the current display.
        if (AppContext.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, AppContext.resources
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }


    public static ViewGroup getContentView(Activity activity) {
        ViewGroup winContent = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the window content frame is the root of the layout set with
        // setContentView; getChildAt returns null if nothing has been set yet.
        return (ViewGroup) winContent.getChildAt(0);
    }


    public static void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();

        // The view starts from 1 px after its natural height is measured; applyTransformation then
        // grows it frame by frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly, for example to 150 px at interpolated time 0.5 for a 300 px
                // target. On the final frame it switches to WRAP_CONTENT so later content changes
                // can resize the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height *
                        interpolatedTime);
                view.requestLayout();
            }
        };

        // Expansion speed of 1dp/ms
        animation.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        // The duration set above equals the height in dp: 300 px at density 2.0 runs for 150 ms,
        // and a zero height gives zero duration.
        view.startAnimation(animation);
    }

    //To collapse set View.GONE
    public static void collapse(final View view) {
        // Uses the last measured height, so the view must have been laid out before. On the final
        // frame only visibility changes and the height keeps its last shrunk value; expand sets
        // the height again itself, so it can follow.
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation() {

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly: 300 px at interpolated time 0.25 gives 300 - 75 = 225 px.
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }
        };

        //Collapse speed of 1dp/ms
        animation.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        // Same timing as expand: the height in dp becomes the duration in ms.
        view.startAnimation(animation);
    }


    /**
     * Limit the decimal places of the edittext.
     */
    public static void limitDecimalPlaces(EditText et, CharSequence s, int decimalPlaces) {
        // Only the digits after the first point are cut, and the integer part is left untouched.
        // When called from a text watcher, setText triggers it again, but the second pass finds no
        // excess digits and returns.
        if (!TextUtils.isEmpty(s)) {
            String text = s.toString();
            if (text.contains(".")) { //contains decimal point
                String decimals = text.substring(text.indexOf('.') + 1, text.length());
                if (decimals.length() > decimalPlaces) {
                    // Cuts the excess characters from the end: "12.3456" with 2 places has 4
                    // decimals, so 2 are dropped, giving "12.34". The cursor is then moved to the
                    // end of the new text.
                    text = text.substring(0, text.length() - (decimals.length() - decimalPlaces));
                    et.setText(text);
                    et.setSelection(text.length());
                }
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // Null dialogs and dialogs that are not showing are skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
