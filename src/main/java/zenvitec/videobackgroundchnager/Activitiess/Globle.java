/*
 * Gives any screen that asks the DejaVu Sans typeface bundled in the app's assets.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import android.content.Context;
import android.graphics.Typeface;

public class Globle {

    public static Typeface setFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }
}
