package adsocket;

import android.text.TextUtils;

/**
 * Names of the ad positions as the ad server and the reports know them, and back. 1 main (app
 * start), 2 app (clone start), 3 shortcut, 4 home (back to the app), 5 switch, 7 pool (cache
 * filling), 8 notification.
 */
public class AdPositionUtil {
    private static final int[] POSITIONS = {1, 2, 3, 4, 5, 7, 8};
    private static final String[] NAMES = {"main", "app", "shortcut", "home", "switch", "pool", "notification"};

    /** The name of a position; an unknown position gives its number as text. */
    public static String toPositionName(int position) {
        for (int i = 0; i < POSITIONS.length; i++) {
            if (POSITIONS[i] == position) {
                return NAMES[i];
            }
        }
        return String.valueOf(position);
    }

    /** The position a source name stands for, or -1 when the name is unknown. */
    public static int getAdFrom(String sourceName) {
        if (TextUtils.isEmpty(sourceName)) {
            return -1;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(sourceName)) {
                return POSITIONS[i];
            }
        }
        if (TextUtils.isDigitsOnly(sourceName)) {
            return Integer.parseInt(sourceName);
        }
        return -1;
    }

    /** The name of a bean's position, which may be stored as a number or as a name. */
    public static String getPositionName(String beanPosition) {
        if (TextUtils.isEmpty(beanPosition)) {
            return "";
        }
        if (TextUtils.isDigitsOnly(beanPosition)) {
            return toPositionName(Integer.parseInt(beanPosition));
        }
        return beanPosition;
    }

    private static final AdPositionUtil INSTANCE = new AdPositionUtil();

    public static AdPositionUtil getInstance() {
        return INSTANCE;
    }

    /** Told when the download guide was closed: the guide key and the image it showed. */
    public interface GuideCallback {
        void onClosed(String guideKey, String imagePath);
    }

    /**
     * Shows the picture of the download guide of guideKey (the app's page for the download of an
     * app) in a dialog; the callback runs when the user closes it. Without the picture the
     * callback runs at once.
     */
    public void showDownloadGuide(android.content.Context context, String guideKey, String imagePath,
                                  GuideCallback callback) {
        android.graphics.Bitmap bitmap = TextUtils.isEmpty(imagePath) ? null
                : android.graphics.BitmapFactory.decodeFile(imagePath);
        if (context == null || bitmap == null) {
            if (callback != null) {
                callback.onClosed(guideKey, imagePath);
            }
            return;
        }
        android.widget.ImageView image = new android.widget.ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        new android.app.AlertDialog.Builder(context)
                .setView(image)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (callback != null) {
                        callback.onClosed(guideKey, imagePath);
                    }
                })
                .show();
    }
}
