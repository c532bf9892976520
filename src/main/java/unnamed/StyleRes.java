package unnamed;

import com.briterel.aa.R;

/** The app's style resources under the names the code uses (written by src/build/res-ids.py). */
public final class StyleRes {
    public static final int bottomSheetTheme = R.style.bottomSheetTheme;
    public static final int custom_dialog = R.style.custom_dialog;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int dialog_style = R.style.dialog_style;
    public static final int pictureSelectorTheme = R.style.pictureSelectorTheme;
    public static final int picture_style = R.style.picture_style;

    private StyleRes() {
    }
}
