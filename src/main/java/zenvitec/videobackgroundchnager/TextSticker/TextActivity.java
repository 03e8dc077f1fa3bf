package zenvitec.videobackgroundchnager.TextSticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zenvitec.videobackgroundchnager.R;

/**
 * Turns the typed text into a bitmap, kept in finalBitmapText for InsertBackgroundActivity, and
 * returns RESULT_OK. An empty field is refused.
 */
public class TextActivity extends AppCompatActivity {

    public static Bitmap finalBitmapText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText editText = findViewById(R.id.editText);
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextActivity.this, "Please type some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                finalBitmapText = textToBitmap(text);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Draws text in white with a dark shadow, so that it reads on every background, on a
     * transparent bitmap just large enough for it.
     */
    private Bitmap textToBitmap(String text) {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (4 * density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(40 * density);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(pad / 2f, 0, 0, Color.BLACK);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Bitmap bitmap = Bitmap.createBitmap(textBounds.width() + 2 * pad, textBounds.height() + 2 * pad, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, pad - textBounds.left, pad - textBounds.top, paint);
        return bitmap;
    }
}
