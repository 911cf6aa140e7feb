/*
 * Feeds a ListView from a list the caller owns and keeps in place. Each row joins the shared image
 * base URL with the item's image file name for Glide. Each row's click goes back to the activity's
 * store-page helper with that item's package. Recycled rows are rebound in full, with text, image
 * and listener.
 */
package com.JalnoLia.PhotoSnapPic.Collage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.utils.ads.AdItem;
import app.image.loader.ImageLoader;
import com.JalnoLia.PhotoSnapPic.Collage.R;
import com.JalnoLia.PhotoSnapPic.Collage.base.BaseActivity;

import java.util.ArrayList;

/**
 * The promoted apps of the right drawer: image and name; a tap opens the app's store page.
 */
public class AppListAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final ArrayList<AdItem> items;

    public AppListAdapter(BaseActivity activity, ArrayList<AdItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id is simply its index in the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Inflating against parent without attaching gives the row
        // the list's layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_app, parent, false);
        }
        final AdItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvAppName)).setText(item.getName());
        ImageLoader.with(activity).load(AppUtils.adsImageBaseUrl + item.getImage())
                .into((ImageView) convertView.findViewById(R.id.imgApp));
        // A new listener is set on each bind, so a recycled row opens the package of the item it
        // now shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openAppPage(item.getPackage());
            }
        });
        return convertView;
    }
}
