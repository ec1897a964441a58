/*
 * Edits the caption of one photo whose JSON is handed over in ModifySingle.photoInfo. onCreate
 * fills the text field with the caption and loads imagePath with Picasso; the confirm button sends
 * imageId and the edited text through Tab3_modify_data.commitCaption, passing this activity along,
 * and dataResponse handles the outcome. Success finishes with result code 12, failure stays open
 * with a toast, and back finishes with RESULT_CANCELED.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.welvitra.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCaptionActivity extends Activity {
    private EditText mCaptionEdt;
    private ImageView mImgView;
    private TextView mBackBtn;
    private TextView mCertainBtn;
    private JSONObject mPhotoInfo;
    private Tab3_modify_data mData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_caption);
        initSubViews();

        mPhotoInfo = ModifySingle.getSingle().photoInfo;
        System.out.println(mPhotoInfo);
        // In a restarted process nothing was handed over, so there is no image to edit.
        if (mPhotoInfo == null) {
            finish();
            return;
        }
        // Created only once the photo info is known to be present.
        mData = new Tab3_modify_data();
        try {
            mCaptionEdt.setText(mPhotoInfo.getString("caption"));
            Picasso.with(this)
                    .load(mPhotoInfo.getString("imagePath"))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mImgView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initSubViews(){
        mCaptionEdt = (EditText) findViewById(R.id.captionEdt);
        mImgView = (ImageView) findViewById(R.id.imgView);
        mBackBtn = (TextView) findViewById(R.id.backBtn);
        mCertainBtn = (TextView) findViewById(R.id.certainBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitKeyboard();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mCertainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageId;
                try {
                    // If imageId is missing the exception is logged and no caption is sent.
                    imageId = mPhotoInfo.getString("imageId");
                    mData.commitCaption(imageId,mCaptionEdt.getText().toString(),ModifyCaptionActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the keyboard in both outcomes; 12 is the result code the caller receives on success.
     */
    public void dataResponse(boolean state){
        exitKeyboard();
        if(state){
            Toast.makeText(this,"图说修改成功",Toast.LENGTH_SHORT).show();
            setResult(12);
            finish();
        }else{
            Toast.makeText(this,"图说修改失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void exitKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Acts only while the input method is active; HIDE_NOT_ALWAYS leaves the keyboard up if
        // the user opened it explicitly.
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(mCaptionEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
