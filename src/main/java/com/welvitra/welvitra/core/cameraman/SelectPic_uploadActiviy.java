/*
 * Shows the images of one album, passed as the "group" extra, in a three-column grid and lets the
 * user check up to 20 of them. Tapping a cell toggles its path in m_checkedImgs, changes
 * m_checkedCount with it, and restyles the confirm and preview buttons. Preview starts
 * PrePicActivity with the checked paths from index 0. Confirm copies the checked list, the full
 * group and the count into the UploadDetailSingle instance and opens UploadXMLActivity. The jump
 * button alternates between scrolling toward the end and back to the top.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.Common1;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPic_uploadActiviy extends Activity {

    private TextView mBackBtn, mAlbumName, mJumpBtn;
    private RecyclerView m_recyclerView;
    private ArrayList<String> m_imgs, m_checkedImgs;
    /**
     * Rises and falls with each add to or remove from m_checkedImgs in the cell tap handler, so it
     * equals that list's size.
     */
    private int m_checkedCount;
    private TextView m_preBtn;
    private Button m_okBtn;
    private SelectPicAdapter m_adapter;
    private UploadDetailSingle uploadDetailSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdd = false;

        Bundle bundle = getIntent().getExtras();
        uploadDetailSingle = UploadDetailSingle.getInstance();
        m_imgs = (ArrayList<String>) bundle.get("group");
        m_checkedImgs = new ArrayList<String>();
        setContentView(R.layout.activity_selecte_up_camera);

        // Must follow setContentView because it looks up views, and the album name is set
        // afterwards because mAlbumName is only assigned inside initSubViews.
        initSubViews();
        mAlbumName.setText(bundle.getString("groupName"));

    }

    private void initSubViews() {
        mBackBtn = (TextView) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAlbumName = (TextView) findViewById(R.id.albumName);

        m_recyclerView = (RecyclerView) findViewById(R.id.rv);
        m_recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        m_adapter = new SelectPicAdapter(m_imgs);
        m_recyclerView.setAdapter(m_adapter);

        m_preBtn = (TextView) findViewById(R.id.previewBtn);
        m_okBtn = (Button) findViewById(R.id.okBtn);

        m_okBtn.setText("确定");
        m_preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一个参数数组, 第二个是起始位置
                if (m_checkedCount == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The preview receives the checked paths in the order they were picked and opens
                // on the first one.
                bundle.putStringArrayList("items", m_checkedImgs);
                bundle.putInt("index", 0);
                Intent intent = new Intent(SelectPic_uploadActiviy.this, PrePicActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mJumpBtn = (TextView) findViewById(R.id.jumpBtn);
        mJumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 根据当前的显示状态进行平滑移动
                if (mJumpBtn.getText().equals("到底部")) {
                    m_recyclerView.smoothScrollToPosition(m_imgs.size());
                    mJumpBtn.setText("到顶部");
                } else {
                    m_recyclerView.smoothScrollToPosition(0);
                    mJumpBtn.setText("到底部");
                }
            }
        });

    }

    public void click_ok(View v){

        // Passes these lists to the shared UploadDetailSingle instance by reference rather than as
        // copies. This activity stays open beneath UploadXMLActivity.
        uploadDetailSingle.m_checkImgs = m_checkedImgs;
        uploadDetailSingle.m_group = m_imgs;
        uploadDetailSingle.checkedCount = m_checkedCount;

        Intent intent = new Intent(this, UploadXMLActivity.class);
        startActivity(intent);
    }

    private boolean isAdd;

    //adapter
    class SelectPicAdapter extends RecyclerView.Adapter<SelectPicAdapter.SelectPicHolder> {
        private List<String> itemsInfo;
        private int itemW;

        public SelectPicAdapter(List<String> itemsInfo) {
            this.itemsInfo = itemsInfo;
            // Cell side is a third of the screen width after 8 pixels are taken off, using integer
            // division: a 1080 px screen gives (1080 - 8) / 3 = 357 px.
            itemW = (Common1.getScrWidth(SelectPic_uploadActiviy.this) - 8) / 3;
        }

        @Override
        public SelectPicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(SelectPic_uploadActiviy.this, R.layout.item_sel_up_cam, null);
            // Square cells of that side are applied here, because inflating with a null parent
            // drops the layout's own root params.
            view.setLayoutParams(new RecyclerView.LayoutParams(itemW, itemW));
            SelectPicHolder holder = new SelectPicHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final SelectPicHolder holder, int position) {
            // The check mark is recomputed from m_checkedImgs on every bind, so a recycled holder
            // shows the right state for its new position.
            if (m_checkedImgs.contains(m_imgs.get(position))) {
                holder.checkImg.setImageResource(R.drawable.photo_selected);
            } else {
                holder.checkImg.setImageResource(R.drawable.photo_unselected);
            }

            // itemsInfo is the same list object as m_imgs, passed in initSubViews, so the image
            // drawn and the path toggled always match.
            String imgPath = itemsInfo.get(position);
            Picasso.with(SelectPic_uploadActiviy.this).load(new File(imgPath)
            ).fit().centerCrop().into(holder.imgView);
            // The position is stored as a tag and read back on tap, so the handler acts on the
            // position of the latest bind.
            holder.imgView.setTag(position);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    String imgName = m_imgs.get(index);
                    // 添加进数组
                    if (m_checkedImgs.contains(imgName)) {
                        holder.checkImg.setImageResource(R.drawable.photo_unselected);
                        m_checkedImgs.remove(imgName);
                        m_checkedCount--;
                    } else {
                        // 这里记得限制一次上传几张
                        if (m_checkedImgs.size() >= 20) {
                            Toast.makeText(SelectPic_uploadActiviy.this, "一次最多上传20张图片!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        holder.checkImg.setImageResource(R.drawable.photo_selected);
                        m_checkedImgs.add(imgName);
                        m_checkedCount++;
                    }
                    // With zero checked, confirm loses its count and uses the unablebtn
                    // background, and the preview text turns grey. Otherwise confirm shows the
                    // count, for example 确定(3), and the preview text turns blue.
                    if (m_checkedCount == 0) {
                        m_okBtn.setText("确定");
                        m_okBtn.setBackgroundResource(R.drawable.unablebtn);
                        m_preBtn.setTextColor(0xffcccccc); // 设置字体颜色
                    } else {
                        m_okBtn.setText("确定(" + m_checkedCount + ")");
                        m_preBtn.setTextColor(0xff1e90ff); // 设置字体颜色
                        m_okBtn.setBackgroundResource(R.drawable.red_ok_button_bg);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return itemsInfo.size();
        }

        class SelectPicHolder extends RecyclerView.ViewHolder {
            private ImageView imgView, checkImg;

            public SelectPicHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.imgView);
                checkImg = (ImageView) itemView.findViewById(R.id.checkImg);
            }
        }
    }

}
