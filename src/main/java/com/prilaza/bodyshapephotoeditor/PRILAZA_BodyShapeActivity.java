/*
 * Full-screen warp editor for the static bitmap PRILAZA_Utils.bits. It shows the bitmap in a
 * PRILAZA_WarpView sized from PRILAZA_EditorActivity.bWidth and bHeight, and inflates a tutorial
 * panel over it. A hand animation then steps through four shape images. The done button and
 * onClickSave both render the view's drawing cache, copy it into bits and finish. Screen metrics
 * and a rounded screen size are left in static fields for other classes to read.
 */
package com.prilaza.bodyshapephotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import com.prilaza.body_surgery.PRILAZA_GPUImageFilterTools;
import com.prilaza.bodyshapephotoeditor.view.PRILAZA_WarpView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Warps the bitmap held in PRILAZA_Utils.bits. On done or save it writes the result back there and
 * returns RESULT_OK.
 */
public class PRILAZA_BodyShapeActivity extends Activity {

/**
 * Static, so each onCreate overwrites them; here they scale the buttons against a 1080x1920
 * reference layout.
 */
public static int screenwidth,screenheight;
    private DisplayMetrics metrics;

    /**
     * Starts true and is cleared only when the tutorial panel is tapped away.
     */
    boolean isShowcaseShowing=true;
    ImageView showcase;
    /**
     * Static filter fields are recreated on every onCreate, replacing any earlier instances.
     */
    static GPUImageBulgeDistortionFilter bulgeFilter;
    static GPUImageGlassSphereFilter glassSphereFilter;
    static GPUImageWeakPixelInclusionFilter weakPixelInclusionFilter;
    RelativeLayout my_save;
    private PRILAZA_WarpView warp_view;
    float radius_size,scale_size;
    ImageView img_back;
    ImageView img_done;
    ImageView shape,shape1,shape2,shape3,ivHand;
    Animation rotateAnim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_body_shape);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);


        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) img_back.getLayoutParams();

        // Multiplying before dividing keeps integer precision: on a 720x1280 screen, 720*88/1080
        // and 1280*88/1920 both give 58.
        parms.width=screenwidth*88/1080;
        parms.height=screenheight*88/1920;
        parms.gravity = Gravity.CENTER;
        img_back.setLayoutParams(parms);

        // Both buttons get the same params object, so a later change to parms resizes both.
        img_done.setLayoutParams(parms);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showcase = (ImageView) findViewById(R.id.showcase);
        my_save = (RelativeLayout) findViewById(R.id.my_demo_save);
        Double size = PRILAZA_Utils.screenSize(PRILAZA_BodyShapeActivity.this);
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds the size to one decimal, so 5.46 is stored as 5.5; US symbols give the point
        // that parseDouble reads in any device language.
        PRILAZA_Constant.SCREEN_SIZE = Double.parseDouble(df.format(size));

        warp_view = (PRILAZA_WarpView) findViewById(R.id.signature_canvas);
        warp_view.setMode(2);
        // Sized from the editor's static width and height, so those must be set before this
        // activity starts.
        warp_view.setLayoutParams(new RelativeLayout.LayoutParams(PRILAZA_EditorActivity.bWidth, PRILAZA_EditorActivity.bHeight));
        warp_view.setWarpBitmap(PRILAZA_Utils.bits);
        bulgeFilter = new GPUImageBulgeDistortionFilter();
        glassSphereFilter = new GPUImageGlassSphereFilter();
        weakPixelInclusionFilter = new GPUImageWeakPixelInclusionFilter();
        // Scale and radius are both set to 0.2f before the filter is given to a FilterAdjuster,
        // whose instance is not stored.
        bulgeFilter.setScale(0.2f);
        bulgeFilter.setRadius(0.2f);
        new PRILAZA_GPUImageFilterTools.FilterAdjuster(bulgeFilter);
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling the cache lets getDrawingCache render the current warped view. The copy
                // must be taken before the cache is disabled, because disabling it destroys the
                // cache bitmap.
                warp_view.setDrawingCacheEnabled(true);
                Bitmap drawingCache = warp_view.getDrawingCache();
                PRILAZA_Utils.bits = Bitmap.createBitmap(Bitmap.createBitmap(drawingCache));
                warp_view.setDrawingCacheEnabled(false);
                // RESULT_OK tells the caller that PRILAZA_Utils.bits now holds the edited image.
                setResult(RESULT_OK);
                finish();
            }
        });

        // panel_import exists only after inflate swaps the stub for its layout; looking it up
        // earlier would return null.
        ViewStub stubImport = (ViewStub)findViewById(R.id.stub_import);
        stubImport.inflate();
        findViewById(R.id.panel_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowcaseShowing = false;
                v.setVisibility(View.GONE);
            }
        });
        ivHand = (ImageView)findViewById(R.id.hand1);
        shape = (ImageView)findViewById(R.id.shape_breast);
        shape1 = (ImageView)findViewById(R.id.shape_breast1);
        shape2 = (ImageView)findViewById(R.id.shape_breast2);
        shape3 = (ImageView)findViewById(R.id.shape_breast3);
        rotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_right);
        Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.hand_come);
        ivHand.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hand arrives, rotation is assigned and three delayed posts at 50, 150
                // and 250 ms each show exactly one of shape1, shape2 and shape3. shape itself is
                // only ever hidden.
                ivHand.setAnimation(rotateAnim);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shape.setVisibility(View.GONE);
                        shape1.setVisibility(View.VISIBLE);
                        shape2.setVisibility(View.GONE);
                        shape3.setVisibility(View.GONE);

                    }
                },50);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shape.setVisibility(View.GONE);
                        shape1.setVisibility(View.GONE);
                        shape2.setVisibility(View.VISIBLE);
                        shape3.setVisibility(View.GONE);

                    }
                },150);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shape.setVisibility(View.GONE);
                        shape1.setVisibility(View.GONE);
                        shape2.setVisibility(View.GONE);
                        shape3.setVisibility(View.VISIBLE);

                    }
                },250);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Maps a 0 to 100 value onto 0 to 0.5: 40 gives 0.5 * 0.4 = 0.2, the same as the bulge
     * defaults above.
     */
    public float getConvertedValue(int intVal) {
        return .50f * ( intVal / 100.0f );
    }


    /**
     * Same snapshot and RESULT_OK as the done button, with the public View-taking signature that
     * layout onClick attributes call.
     */
    public void onClickSave(View view) {
        warp_view.setDrawingCacheEnabled(true);
        Bitmap drawingCache = warp_view.getDrawingCache();
        PRILAZA_Utils.bits = Bitmap.createBitmap(Bitmap.createBitmap(drawingCache));
        warp_view.setDrawingCacheEnabled(false);
        setResult(RESULT_OK);
        finish();
    }

    public static void filter_manager() {

    }

    public void onClickUnDo(View view) {


    }

    public void onClickReDo(View view) {
        // Proceeds when either static string in PRILAZA_Constant is non-null.
        if (PRILAZA_Constant.x != null || PRILAZA_Constant.y != null) {
            filter_manager();

        }

    }



    @Override
    public void onBackPressed() {
        // Back sets no result, so the caller gets the default RESULT_CANCELED and bits is left as
        // it was.
        super.onBackPressed();
        finish();
    }


}
