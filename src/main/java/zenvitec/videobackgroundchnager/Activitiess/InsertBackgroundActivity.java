/*
 * Builds a composite video from a cut-out image over a looping preview clip, with one of eleven
 * backgrounds picked by the user. Asset stickers and text images can be stacked on the cut-out as
 * extra layers. On save, the layer frame is drawn to a bitmap and SaveThread writes it as a PNG on
 * external storage. createVideo then runs an ffmpeg command through EpEditor that overlays that
 * PNG on the stored copy of the chosen clip, and opens InsertBackgroundDoneActivity on success.
 * CopyVideo copies the clips from raw resources into a storage folder, from which the ffmpeg
 * command reads the chosen clip. backgroundPosition ties the picker choice to that file, and
 * mCurrentView with setCurrentEdit keeps one layer in edit mode at a time.
 */
package zenvitec.videobackgroundchnager.Activitiess;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ISoft.video.FFMPEG;
import com.ISoft.video.HorizontalListView;
import com.ISoft.video.view.BubbleTextView;
import com.ISoft.video.view.CutView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import zenvitec.videobackgroundchnager.R;
import zenvitec.videobackgroundchnager.TextSticker.DemoStickerView;
import zenvitec.videobackgroundchnager.TextSticker.StickerImageView;
import zenvitec.videobackgroundchnager.TextSticker.TextActivity;
import zenvitec.videobackgroundchnager.ffmpegvideodata.OnEditorListener;
import zenvitec.videobackgroundchnager.ffmpegvideodata.models.CmdList;
import zenvitec.videobackgroundchnager.ffmpegvideodata.models.EpEditor;

/**
 * Serves as the click listener for the four tool buttons wired in bindview; the sticker grid and
 * background list use their own item listeners.
 */
public class InsertBackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The layer now in edit mode, held in a static field. Adding any CutView assigns it through
     * setCurrentEdit, which is why the onEdit callbacks use it without a null check.
     */
    public static CutView mCurrentView;
    static int width, height;
    /**
     * A text layer whose edit mode is switched off whenever a CutView becomes current; here it is
     * only read and checked for null.
     */
    public static BubbleTextView mCurrentEditTextView;
    /**
     * Checked in onResume: when true, the saved text image file is added as a sticker, and the
     * flag is reset on every resume.
     */
    public static boolean isTextOK = false;

    HorizontalListView listview;
    ImageView imageViewBackground;
    GridView listSticker;
    FrameLayout frameLayoutSticker, buttonBackground, buttonUndo, buttonSticker, buttonSave;
    /**
     * Ids of the text stickers made by addtext, kept so removeBorder can look them up again in
     * frameLayoutSticker; entries are only appended.
     */
    ArrayList<Integer> stickerviewId = new ArrayList<Integer>();

    private int view_id;

    VideoView viewV;
    /**
     * Uri of the preview clip; it starts at raw v0 and the background picker replaces it.
     */
    private String path;
    ProgressDialog savingProcessing;
    private Dialog dialog;


    /**
     * Chosen background index. The picker sets it at the same time as the still image and the
     * preview clip, so all three use the same number.
     */
    private int backgroundPosition = 0;
    ImageView imgone, imgtwo, imgthree, imgfour;
    private TextView txt_dia123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        setContentView(R.layout.activity_insert_background);

        // requestPermissions returns at once and the user answers later; without access yet, the
        // folders and clips are made in onRequestPermissionsResult once it is granted.
        InsertBackgroundActivity.verifyStoragePermissions(this);
        // mkdirs also makes missing parent folders, and it returns false without throwing when the
        // folder exists or storage is not writable; its result is ignored here.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger");
        folder.mkdirs();
        File clipFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "VideoIsoft");
        clipFolder.mkdirs();

        FFMPEG.getInstance(this);
        File[] clipFiles = new File(Environment.getExternalStorageDirectory() + "/VideoIsoft").listFiles();
        // The empty first branch skips copying without write access. Otherwise CopyVideo runs when
        // listFiles gives null (folder missing or unreadable) or an empty array, so clips already
        // present are not copied again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        } else if (clipFiles == null) {
            new CopyVideo().execute();
        } else if (clipFiles.length == 0) {
            new CopyVideo().execute();
        }
        bindview();

    }

    private void bindview() {
        // Must exist before addCutOutView below, which adds to it.
        mViews = new ArrayList<>();

        viewV = findViewById(R.id.viewV);
        frameLayoutSticker = findViewById(R.id.frameLayoutSticker);
        // Looping is set on each MediaPlayer as it prepares, so every clip that setVideoURI loads
        // later also loops.
        viewV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // An android.resource Uri addresses a raw resource by its numeric id, so the preview plays
        // straight from the app package rather than from the copied files.
        path = "android.resource://" + getPackageName() + "/" + R.raw.v0;
        viewV.setVideoURI(Uri.parse(path));
        viewV.start();

        // The cut-out comes from a fixed file in the storage root. savePhotoTextCollage writes the
        // saved composite to this same path, so after a save the next launch starts from that
        // composite; decodeFile gives null when the file is missing or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temporary_new_cut_out_tai.png");

        addCutOutView(bitmap);


        imgone = findViewById(R.id.imgone);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        imgone.startAnimation(animation);
        imgtwo = findViewById(R.id.imgtwo);
        imgtwo.startAnimation(animation);
        imgthree = findViewById(R.id.imgthree);
        imgthree.startAnimation(animation);
        imgfour = findViewById(R.id.imgfour);
        imgfour.startAnimation(animation);

        buttonBackground = findViewById(R.id.buttonBackground);
        buttonBackground.setOnClickListener(this);

        buttonUndo = findViewById(R.id.buttonUndo);
        buttonUndo.setOnClickListener(this);

        listview = findViewById(R.id.listview);

        imageViewBackground = findViewById(R.id.imageViewBackground);
        // Shows Background/b0.jpg to match the initial backgroundPosition of 0; a missing asset
        // yields null, which leaves the image empty.
        imageViewBackground.setImageBitmap(getBitmapFromAsset(InsertBackgroundActivity.this, "Background/b" + backgroundPosition + ".jpg"));


        listSticker = findViewById(R.id.listSticker);
        listSticker.setAdapter(mAdapterSticker);

        // Grid position p adds Sticker/sticker_p.png, the same file the grid shows at that
        // position, as a new removable layer and then closes the grid.
        listSticker.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                addStickerView(getBitmapFromAsset(InsertBackgroundActivity.this, "Sticker/sticker_" + position + ".png"));
                listSticker.setVisibility(View.GONE);

            }
        });

        buttonSticker = findViewById(R.id.buttonSticker);
        buttonSticker.setOnClickListener(this);

        buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

    }

    /**
     * Adds the main cut-out layer. Unlike addStickerView, its delete button only shows a toast, so
     * this layer cannot be removed; onTop adds a copy of its bitmap as an ordinary sticker.
     */
    private void addCutOutView(final Bitmap bmp) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(bmp);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Toast.makeText(getApplicationContext(), "Not me >.<", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // Non-null here because adding any layer sets it through setCurrentEdit.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(bmp);
            }
        });
        // Each layer fills the whole frame; FrameLayout draws children in the order added, so
        // newer layers sit above older ones.
        frameLayoutSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    @Override
    public void onClick(View v) {
        // Each case first plays the push animation on the tapped button. The two pickers share
        // space, so hideLists closes both before one is opened.
        switch (v.getId()) {
            case R.id.buttonBackground:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.viewpush));
                hideLists();
                listview.setVisibility(View.VISIBLE);
                bindBackgroundList();
                break;
            case R.id.buttonUndo:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.viewpush));
                // This button opens TextActivity with request 101; onActivityResult adds the
                // returned text image only when the result is RESULT_OK.
                Intent intent = new Intent(this, TextActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.buttonSticker:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.viewpush));
                hideLists();
                listSticker.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonSave:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.viewpush));
                // Text sticker controls are hidden and the current layer leaves edit mode first,
                // so that neither shows in the snapshot taken below.
                removeBorder();
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                // The snapshot is drawn here on the UI thread; only the PNG write runs in the
                // background task.
                new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
                break;
        }
    }

    public void hideLists() {
        listview.setVisibility(View.GONE);
        listSticker.setVisibility(View.GONE);
    }

    /**
     * Opens an asset by its relative path and decodes it. An IOException, such as for a missing
     * file, returns null, and decodeStream also gives null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Background picker thumbnails: 11 items, position p showing ThumbBackground/b<p>.png. The
     * count matches the 11 clips and Background images that the same position selects. Each call
     * inflates a new row.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };

        public int getCount() {
            return 11;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.viewitem_square, null);
            ImageView imageFrame = view.findViewById(R.id.imageFrame);
            imageFrame.setImageBitmap(getBitmapFromAsset(InsertBackgroundActivity.this, "ThumbBackground/b" + position + ".png"));
            imageFrame.setId(position);

            return view;
        }
    };

    /**
     * Runs on every tap of the background button, setting the adapter and item listener again each
     * time.
     */
    private void bindBackgroundList() {
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imageViewBackground.setImageBitmap(getBitmapFromAsset(InsertBackgroundActivity.this, "Background/b" + position + ".jpg"));
                backgroundPosition = position;
                // Position p selects raw clip v<p>, and mAdapter only yields 0 to 10. start marks
                // the VideoView to play, so the clip loaded by setVideoURI below begins once it is
                // prepared.
                switch (position) {
                    case 0:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v0;
                        viewV.start();
                        break;
                    case 1:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v1;
                        viewV.start();
                        break;
                    case 2:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v2;
                        viewV.start();
                        break;
                    case 3:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v3;
                        viewV.start();
                        break;
                    case 4:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v4;
                        viewV.start();
                        break;
                    case 5:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v5;
                        viewV.start();
                        break;
                    case 6:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v6;
                        viewV.start();
                        break;
                    case 7:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v7;
                        viewV.start();
                        break;
                    case 8:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v8;
                        viewV.start();
                        break;
                    case 9:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v9;
                        viewV.start();
                        break;
                    case 10:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v10;
                        viewV.start();
                        break;
                }
                viewV.setVideoURI(Uri.parse(path));


            }
        });


    }

    /**
     * Streams a raw resource to a file in 1 KB chunks; the loop ends when read returns 0 or -1.
     * Both streams are closed in finally, and an IOException from opening or writing goes to the
     * caller.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Sticker grid adapter: 13 items, position p showing Sticker/sticker_p.png, the same asset the
     * grid's click handler adds as a layer.
     */
    private BaseAdapter mAdapterSticker = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getId();
            }
        };

        public int getCount() {
            return 13;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_sticker, null);
            ImageView imageFrame = view.findViewById(R.id.imageFrame);
            imageFrame.setImageBitmap(getBitmapFromAsset(InsertBackgroundActivity.this, "Sticker/sticker_" + position + ".png"));
            imageFrame.setId(position);

            return view;
        }
    };

    /**
     * Every CutView layer in the order added. bindview creates the list before the first layer is
     * added, and deleting a sticker removes its entry.
     */
    private ArrayList<View> mViews;

    /**
     * Adds a removable sticker layer. Delete takes it out of both mViews and the frame, and onTop
     * adds another full sticker with the same bitmap.
     */
    private void addStickerView(final Bitmap bmp) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(bmp);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                frameLayoutSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(bmp);
            }
        });
        frameLayoutSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Makes stickerView the only layer in edit mode, switching off the previous CutView and the
     * text layer first when they exist.
     */
    private void setCurrentEdit(CutView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Both storage permissions go in one request with code 1, though verifyStoragePermissions
     * checks only the write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
        }
    }

    /**
     * Neither the request code nor the grant array is read; current write access alone decides.
     * With it, the output folder is made and all 11 clips are copied, even into a folder that
     * already holds them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger").mkdirs();
            new CopyVideo().execute();
        }
    }

    /**
     * Runs after onCreate and again on return from other screens, restarting the preview;
     * onActivityResult runs before it on such a return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        viewV.start();
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.getBoolean("com.tai.cutout.bubble_id.true", false);
            // The text image is read from a fixed file in the storage root, and decodeFile gives
            // null if it is absent.
            if (isTextOK) {

                // add the saved text image as a new sticker
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temporary_new_cut_out_text_tai.png");
                addStickerView(bitmap);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();

            }
            // Cleared on every resume whether it was set or not, so one setting of the flag adds
            // at most one text image. Any exception in this block is swallowed and resume goes on.
            isTextOK = false;
        } catch (Exception e) {
        }
    }

    /**
     * Writes the frame snapshot to a PNG off the UI thread, then on the UI thread either reports
     * failure or starts the ffmpeg export. It has to be created on the UI thread, because its
     * constructor shows a progress dialog.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        private boolean share;

        public SaveThread(Bitmap bitmap, boolean share) {
            super();
            this.bitmap = bitmap;
            this.share = share;
            // The dialog is kept in the activity field savingProcessing and dismissed in
            // onPostExecute.
            savingProcessing = new ProgressDialog(InsertBackgroundActivity.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sets the activity field linkSave to the written path, or to the empty string on
            // failure, which onPostExecute tests.
            linkSave = savePhotoTextCollage(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProcessing.dismiss();
            // buttonSave always passes share=false, so a saved snapshot always goes on to
            // createVideo; a failed write is reported and exports nothing.
            if (linkSave.equals("")) {
                Toast.makeText(InsertBackgroundActivity.this, "Could not save the picture", Toast.LENGTH_LONG).show();
            } else if (share) {
            } else {
                Calendar c = Calendar.getInstance();
                // Fields are padded to two digits and end with the milliseconds, so each time
                // gives its own name. MONTH is zero-based.
                String date = fromInt(c.get(Calendar.MONTH))
                        + fromInt(c.get(Calendar.DAY_OF_MONTH))
                        + fromInt(c.get(Calendar.YEAR))
                        + fromInt(c.get(Calendar.HOUR_OF_DAY))
                        + fromInt(c.get(Calendar.MINUTE))
                        + fromInt(c.get(Calendar.SECOND))
                        + fromInt(c.get(Calendar.MILLISECOND));

                // backgroundPosition is the last position picked, 0 when none was picked. It
                // maps to the v<position>.mp4 copied by CopyVideo, and positions 0 to 10 match the
                // 11 raw clips.
                String urlsource = Environment.getExternalStorageDirectory() + "/VideoIsoft/v" + backgroundPosition + ".mp4";

                String videoOut = Environment.getExternalStorageDirectory() + "/VideoBackgroundChanger/" + "Video" + "_" + date + ".mp4";
                createVideo(urlsource, Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png", videoOut,
                        640, 480, 24);
            }
        }


    }

    /**
     * Copies the 11 raw clips into the clip folder as v0.mp4 to v10.mp4 behind its own progress
     * dialog. Its savingProcessing field hides the activity field of the same name, so
     * SaveThread's dialog is left alone.
     */
    public class CopyVideo extends AsyncTask<Void, Void, Void> {
        ProgressDialog savingProcessing;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingProcessing = new ProgressDialog(InsertBackgroundActivity.this);
            savingProcessing.setMessage("Plese Wait Initializing...");
            savingProcessing.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            int[] rawOfvideo = {R.raw.v0, R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7, R.raw.v8, R.raw.v9, R.raw.v10};
            for (int i = 0; i < rawOfvideo.length; i++) {
                try {
                    File newFolder = new File(Environment.getExternalStorageDirectory() + "/VideoIsoft");
                    String mediaStorageDir = newFolder.toString();
                    // Copies only when the folder was just made or already exists; otherwise this
                    // clip is skipped without a message. The folder is checked again for each
                    // clip.
                    if (!newFolder.mkdirs() && !newFolder.isDirectory()) {
                    } else {
                        CopyRAWtoSDCard(rawOfvideo[i], mediaStorageDir + File.separator + "v" + i + ".mp4");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProcessing.dismiss();
            Toast.makeText(InsertBackgroundActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, since createBitmap throws for a zero width or height. When the view has no
     * background, white fills the bitmap first, so uncovered areas come out white rather than
     * transparent.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes bmp as a PNG and asks the media scanner to index it, returning the file path or the
     * empty string on any failure. PNG is lossless, so the quality value 100 has no effect.
     */
    public String savePhotoTextCollage(Bitmap bmp) {
        // This is the same path bindview loads the cut-out from and createVideo overlays, so each
        // save overwrites it for both.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                scanPhoto(imageFile.toString());
                return imageFile.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private MediaScannerConnection msConn;

    /**
     * Connects to the media scanner asynchronously. The scan starts only in
     * onMediaScannerConnected and the connection closes in onScanCompleted; msConn is a field so
     * both callbacks can reach it.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(InsertBackgroundActivity.this, new MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");

            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient obj", "scan completed");

            }
        });
        msConn.connect();
    }

    /**
     * Left-pads to two digits: 7 gives "07", 45 stays "45", and a three-digit millisecond value
     * such as 123 stays "123".
     */
    public String fromInt(int val) {
        return (val < 10 ? "0" : "") + val;
    }

    /**
     * Runs ffmpeg to lay sourceImage over the clip at videoPath, both scaled to sizeVideoX x
     * sizeVideoY.
     */
    public void createVideo(final String videoPath, final String sourceImage,
                            final String videoOut, int sizeVideoX, int sizeVideoY, int fpsVideo) {
        // The dialog cannot be cancelled with back; only the EpEditor callbacks below dismiss it.
        dialog = new Dialog(InsertBackgroundActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savingdialog2);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        TextView txt_dia = dialog.findViewById(R.id.txt_dia);
        txt_dia123 = dialog.findViewById(R.id.txt_dia123);
        txt_dia.setTypeface(Globle.setFont(InsertBackgroundActivity.this));
        dialog.show();

        CmdList cmds = new CmdList();
        cmds.add("ffmpeg");
        cmds.add("-i");
        cmds.add(videoPath);
        // Options before an -i apply to that next input, so -r sets the image input's frame rate
        // to fpsVideo, 24 from the only call here.
        cmds.add("-r");
        cmds.add(String.valueOf(fpsVideo));

        cmds.add("-i");
        cmds.add(sourceImage);


        cmds.add("-filter_complex");
        // With 640x480, nullsrc makes a blank 640x480 base. The clip (input 0) and the PNG (input
        // 1) are each reset to start at zero and stretched to exactly 640x480, ignoring aspect
        // ratio. The clip goes on the base with shortest=1, so output ends with the clip since
        // nullsrc never ends. The PNG is laid on top at 0,0, so the clip shows only through its
        // transparent pixels.
        cmds.add("nullsrc=size=" + sizeVideoX + "x" + sizeVideoY + "[base];[0:v]setpts=PTS-STARTPTS,scale=" + sizeVideoX + "x" + sizeVideoY + "[upper0];[1:v]setpts=PTS-STARTPTS,scale=" + sizeVideoX + "x" + sizeVideoY + "[upper1];[base][upper0]overlay=shortest=1:x=0:y=0[temp0];[temp0][upper1]overlay=shortest=0:x=0:y=0");

        cmds.add("-vcodec");
        cmds.add("mpeg4");

        cmds.add("-preset");
        cmds.add("ultrafast");

        // For the mpeg4 encoder, -q:v 1 is the finest fixed quantizer on its 1 to 31 scale, giving
        // the highest quality and the largest file.
        cmds.add("-q:v");
        cmds.add("1");

        cmds.add("-strict");
        cmds.add("experimental");
        cmds.add(videoOut);
        Log.e("====", "doInBackground: " + cmds.toString());
        // EpEditor runs the argument list and reports through this listener. On failure the dialog
        // is dismissed and the user stays on this screen.
        EpEditor.execCmdNew(cmds, new OnEditorListener() {
            @Override
            public void onFailure() {
                Log.e("====", "onFailure: " );
                dialog.dismiss();
            }

            @Override
            public void onProgress(float progress) {
                Log.e("====", "onProgress: " + progress );
            }

            @Override
            public void onSuccess() {
                Log.i("====", "Async command execution completed successfully.");
                try {
                    // Dismisses the dialog only while it is still showing, then clears the field;
                    // any exception or error raised here is swallowed.
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Nullify dialog, given that it's been dismissed
                    dialog = null;
                } catch (Exception e) {
                    // Nothing to do
                } catch (Throwable e) {
                    dialog = null;
                }
                // The toast and the next activity are posted with runOnUiThread, which runs them
                // at once if already on the UI thread. The output path goes along as the extra
                // link_photo_es; onActivityResult has no case for request 2000.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InsertBackgroundActivity.this, "Export Video Successful", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(InsertBackgroundActivity.this, InsertBackgroundDoneActivity.class);
                        intent.putExtra("link_photo_es", videoOut);
                        startActivityForResult(intent, 2000);
                    }
                });
            }
        });
    }

    /**
     * Result of the last snapshot write: the PNG path, or the empty string after a failure.
     */
    private String linkSave = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the TextActivity opened by buttonUndo. This runs before onResume, so the
        // text sticker is already in place when the screen returns.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            addtext();
        }
    }

    /**
     * Adds the bitmap held in TextActivity's static finalBitmapText as a StickerImageView with a
     * random id, recorded so removeBorder can find it later. Tapping the sticker shows its
     * controls again.
     */
    private void addtext() {
        sticker = new StickerImageView(this, onTouchSticker);
        sticker.setImageBitmap(TextActivity.finalBitmapText);
        Random random = new Random();
        view_id = random.nextInt();
        if (view_id < 0) {
            // view_id - 2*view_id equals -view_id, so -5 becomes 5. For Integer.MIN_VALUE the
            // doubling overflows to 0, so the value stays negative.
            view_id = view_id - view_id * 2;
        }
        sticker.setId(view_id);
        stickerviewId.add(view_id);

        sticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                ((StickerImageView) v).setControlItemsHidden(false);


            }
        });

        // Added after all earlier layers, so it is drawn above them.
        frameLayoutSticker.addView(sticker);
    }

    /**
     * Any touch on a text sticker hides the controls of every text sticker, including the touched
     * one.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {


        @Override
        public void onTouchedSticker() {
            removeBorder();

        }
    };

    private StickerImageView sticker;

    /**
     * Looks up each recorded id in the frame. An id whose view has left the frame gives null,
     * fails the instanceof check and is skipped. Runs before saving and whenever a text sticker is
     * touched.
     */
    private void removeBorder() {


        for (int i = 0; i < stickerviewId.size(); i++) {
            View view = frameLayoutSticker.findViewById(stickerviewId.get(i));
            if (view instanceof StickerImageView) {

                ((StickerImageView) view).setControlItemsHidden(true);
            }

        }
    }

}
