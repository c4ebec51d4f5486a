/*
 * Builds the content of a dialog from a PrivilegeResp: a header with the user's level and growth
 * value, then for each privilege level a name label followed by one row per privilege, made of an
 * icon and a title. The whole view is inflated and filled in onCreate and only then set as the
 * content view, and the back view dismisses the dialog. Icons arrive later through the shared
 * image loader, so rows first appear with empty icons.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.ImageLoader;
import com.welvavan.sdk.login.data.PrivilegeResp;

/**
 * Shows the user's VIP level and growth, then every privilege level with its privileges (icon and
 * title).
 */
public class PersonPrivilegeDialog extends Dialog {
    /**
     * Used in onCreate for inflation, resources and creating the row views.
     */
    private Context mContext;
    private PrivilegeResp mResp;

    /**
     * resp, its privilegeLevels list and each level's privileges list are iterated in onCreate
     * without null checks, so they must be non-null.
     */
    public PersonPrivilegeDialog(Context context, PrivilegeResp resp) {
        // The dialog style is looked up by resource name through HResources.
        super(context, HResources.style("HLX_Dialog"));
        mContext = context;
        mResp = resp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout is attached only by the setContentView call at
        // the end of this method.
        View view = LayoutInflater.from(mContext).inflate(HResources.layout("hlx_dialog_person_privilege"), null, false);
        view.findViewById(HResources.id("back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) view.findViewById(HResources.id("tv_vip_level"))).setText("VIP" + mResp.level);
        ((TextView) view.findViewById(HResources.id("tv_growth_value"))).setText("成长值：" + mResp.growth);
        LinearLayout levels = view.findViewById(HResources.id("ll_privilege_levels"));
        // Converts 8dp to pixels, rounded down; at density 2.0, pad is 16 px, icons are 48 px
        // square and a level name gets 16 px above and 8 px below.
        int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        for (PrivilegeResp.PrivilegeLevelList level : mResp.privilegeLevels) {
            TextView name = new TextView(mContext);
            name.setText(level.name);
            // Only the level whose value equals the user's current level is drawn in the highlight
            // color; every other level uses the primary text color.
            name.setTextColor(mContext.getResources().getColor(HResources.color(level.level == mResp.level ? "hlx_green_normal" : "hlx_text_primary")));
            name.setPadding(0, pad, 0, pad / 2);
            levels.addView(name);
            for (PrivilegeResp.PrivilegeInfo info : level.privileges) {
                LinearLayout row = new LinearLayout(mContext);
                row.setGravity(Gravity.CENTER_VERTICAL);
                final ImageView icon = new ImageView(mContext);
                // Icons are 3 * pad, that is 24dp square, whatever size the downloaded bitmap has.
                row.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
                TextView title = new TextView(mContext);
                title.setText(info.title);
                title.setPadding(pad, 0, 0, 0);
                row.addView(title);
                levels.addView(row);
                // A null or empty URL skips the fetch and leaves the icon empty.
                if (info.icon != null && info.icon.length() > 0) {
                    // The listener runs on the main thread, at once when the bitmap is cached; a
                    // failed fetch passes null, which leaves the ImageView without an image.
                    SdkHttp.getInstance().getImageLoader().get(info.icon, new ImageLoader.ImageListener() {
                        @Override
                        public void onImage(String url, Bitmap bitmap) {
                            icon.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }
        // Set only after every level and row has been added to the container.
        setContentView(view);
    }
}
