/*
 * Shows the filtered previews in a horizontal list as square tiles a quarter of the screen width
 * wide. Each bind scales the stored bitmap to that square, and a tap hands the bound position to
 * PRILAZA_Effects.set_Effects.
 */
package com.prilaza.body_surgery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilaza.bodyshapephotoeditor.R;

import java.util.ArrayList;

/**
 * One square tile per filtered thumbnail; a tap applies the filter at the same position, so the
 * context must be a PRILAZA_Effects.
 */
public class PRILAZA_EffectsAdapter extends RecyclerView.Adapter<PRILAZA_EffectsAdapter.MyViewHolder> {

    int screenwidth;
    /**
     * The constructor replaces this default with the caller's list, so the item count follows that
     * list's size.
     */
    ArrayList<Bitmap> thumb = new ArrayList<Bitmap>();

    Context context;
    Bitmap bmp;
    DisplayMetrics metrics;

    public PRILAZA_EffectsAdapter(Context context, Bitmap bitmap, ArrayList<Bitmap> thumb) {

        this.context = context;
        this.bmp = bitmap;
        this.thumb = thumb;
        metrics = context.getResources().getDisplayMetrics();
        screenwidth = metrics.widthPixels;
    }

    @Override
    public int getItemCount() {

        return thumb.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Bitmap bitmap = thumb.get(position);
        // A new scaled copy is made on every bind, and the aspect ratio is dropped; on a
        // 1080-pixel-wide screen every tile is 270x270 whatever the source shape. The false flag
        // turns off bilinear filtering.
        bitmap = Bitmap.createScaledBitmap(bitmap, screenwidth / 4, screenwidth / 4, false);
        holder.img_bg.setImageBitmap(bitmap);

        // A new listener is set on each bind, so a recycled view reports the position it was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PRILAZA_Effects) context).set_Effects(position);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lf_card_effects, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_bg;
        LinearLayout layout;

        /**
         * The container and the image are both fixed to the same centred square, screenwidth / 4
         * on each side, e.g. 180 pixels on a 720-pixel-wide screen.
         */
        public MyViewHolder(View view) {
            super(view);
            img_bg = (ImageView) view.findViewById(R.id.thumbnail);
            layout = (LinearLayout) view.findViewById(R.id.layout);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = screenwidth / 4;
            layoutParams.height = screenwidth / 4;
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) img_bg.getLayoutParams();
            imageParams.width = screenwidth / 4;
            imageParams.height = screenwidth / 4;
            imageParams.gravity = Gravity.CENTER;
            img_bg.setLayoutParams(imageParams);
        }
    }
}
