/*
 * Groups a single ImageView reference in a plain object.
 */
package romantic.nightlive.nightwallpaper;

import android.widget.ImageView;

class ViewHolder {
    ImageView imageView;
}
