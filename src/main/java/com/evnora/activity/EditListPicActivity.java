/*
 * Shows picked media one page at a time, lets the user crop the page on screen, and then hands the
 * whole list on. initData reads the list and the routing extras. initView builds the pager, the
 * tab strip and the "n/total" label, and currentPosition keeps all three on the same page. The
 * crop button asks the fragment on screen to crop; the result arrives in onActivityResult, goes to
 * the fragment at currentPosition, and comes back through updateListData, which stores cropPath on
 * the shared MediaItem. The next button sends the list to ShortVideoPublishActivity, to the upload
 * view tagged tagIndex, or to the first upload media view, chosen by fromType.
 */
package com.evnora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.evnora.data.MediaItem;
import com.evnora.fragment.EditPicFragment;
import com.evnora.view.SlidingTabLayout;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.SingleActivity;
import com.braredex.uhouzz.ucrop.UCrop;
import com.braredex.uhouzz.utils.DebouncedClickListener;
import com.braredex.uhouzz.utils.ActivityUtils;

import events.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class EditListPicActivity extends SingleActivity implements View.OnClickListener, EditPicFragment.UpdateListData, SlidingTabLayout.OnItemClick {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rootView)
    FrameLayout rootView;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.shop_details_tab_layout)
    SlidingTabLayout shopDetailsTabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.ll_resize)
    LinearLayout ll_resize;

    /**
     * Items being edited; the same instance is read by ScanPicAdapter and passed on by the next
     * button. It stays null after initData when no "object" extra was sent, and initView then
     * replaces it with an empty list.
     */
    private ArrayList<MediaItem> list;

    /**
     * Chooses where the next button sends the list: 0 to ShortVideoPublishActivity, 1 to the
     * matching uploadImageVideos view, any other value to the first uploadMediaViews entry. It is
     * 0 when the extra is absent.
     */
    public int fromType;
    private boolean isNewAdd;

    /**
     * Page to open first; 0 also means no extra was sent, so an explicit request for page 0
     * behaves the same as none.
     */
    private int index = 0;
    private String tagIndex;

    /**
     * Index n holds the fragment for list item n, because the adapter constructor adds one
     * fragment per item in order.
     */
    private List<EditPicFragment> fragmentList; //每个片段是 照片  用于裁剪

    /**
     * Page on screen, set by the initial branch in initView, onPageSelected and onItemClick. The
     * crop button and onActivityResult both use it to pick the fragment, so it must match the
     * visible page.
     */
    private int currentPosition;
    private ScanPicAdapter picAdapter;

    /**
     * Every extra is optional; a missing one leaves its field at the default: list null, isNewAdd
     * false, fromType 0, index 0, tagIndex null.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("object")) {
                list = intent.getParcelableArrayListExtra("object");
            }
            if (intent.hasExtra("isNewAdd")) {
                isNewAdd = intent.getBooleanExtra("isNewAdd", false);
            }
            if (intent.hasExtra("from_type")) {
                fromType = intent.getIntExtra("from_type", 0);
            }
            if (intent.hasExtra("index")) {
                index = intent.getIntExtra("index", 0);
            }
            if (intent.hasExtra("tagIndex")) { //更新指定控件
                tagIndex = intent.getStringExtra("tagIndex");
            }
        }
    }

    @Override
    public void initView() {
        tvNext.setSelected(true);
        if (list == null) {
            list = new ArrayList<>();
        }
        LogUtils.v("选择的图片：" + new Gson().toJson(list));
        picAdapter = new ScanPicAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(picAdapter);
        // currentPosition is still its default 0 here, so this shows the first page without
        // animation; the branch below may move it.
        viewPager.setCurrentItem(currentPosition, false);
        shopDetailsTabLayout.setViewPager(viewPager, list);
        tvPosition.setText((currentPosition + 1) + "/" + list.size());

        // A non-zero index wins over isNewAdd. isNewAdd only moves to the last page when index is 0:
        // with 5 items it shows page 4 as "5/5".
        if (index != 0) {
            // The label, currentPosition and tab are set by hand here because the page listener is
            // only added further down, so these setCurrentItem calls do not reach onPageSelected.
            viewPager.setCurrentItem(index);
            tvPosition.setText((index + 1) + "/" + list.size());
            currentPosition = index;
            shopDetailsTabLayout.setmCurrentTab(index);
            shopDetailsTabLayout.notifyDataSetChanged();
        } else {
            if (isNewAdd) { //滚动到 最后一个 标记为这条新增的数据
                viewPager.setCurrentItem(list.size() - 1);
                tvPosition.setText((list.size()) + "/" + list.size());
                currentPosition = list.size() - 1;
                shopDetailsTabLayout.setmCurrentTab(currentPosition);
                shopDetailsTabLayout.notifyDataSetChanged();
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) { //changeview
                LogUtils.v("currentPosition:" + position);
                currentPosition = position;
                tvPosition.setText(currentPosition + 1 + "/" + list.size());
                // Keeps the tab strip highlighting the same page after a swipe.
                shopDetailsTabLayout.setmCurrentTab(position);
                shopDetailsTabLayout.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        shopDetailsTabLayout.setOnItemClick(this);

        // The crop result for this request comes back to onActivityResult below, which uses
        // currentPosition again to pick the receiving fragment.
        ll_resize.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onMultiClick(View v) {
                LogUtils.v("当前 是第currentPositionEditPicFragment  :  " + currentPosition);
                EditPicFragment item = picAdapter.getItem(currentPosition);
                if (item != null) {
                    item.startPhotoZoomByUCrop();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通知当前fragment 发生裁剪
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            LogUtils.v("图片裁剪成功  " + currentPosition);
            // Only a successful crop is forwarded; a cancelled one leaves the item's cropPath as
            // it was. The fragment was given updateListData as its callback in ScanPicAdapter,
            // which is how the new path reaches the list.
            fragmentList.get(currentPosition).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void firstRequest(int requestCode) {

    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_edit_list_pic;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {//使状态栏成为透明的
        // Runs before super.onCreate, ahead of the base class's own setup.
        ActivityUtils.setStatusBarTransparent(this, true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Throttles clicks through the view's tag, which holds the time of the last accepted click;
     * the tag is overwritten only when a click passes. For example, with a 2000 ms delay, a click
     * at 10000 is accepted, one at 11500 is dropped and leaves the tag at 10000, and one at 12100
     * is accepted. ivBack and tvNext must carry no other tag, because it is cast to long.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            long time = System.currentTimeMillis();
            long prevTime = (long) v.getTag();
            if (time - prevTime < DebouncedClickListener.MIN_CLICK_DELAY_TIME) {
                LogUtils.v("时间小约  2 秒不通过");
                return;
            } else {
                v.setTag(time);
                LogUtils.v("时间大约  2 秒通过");
            }
        } else {
            v.setTag(System.currentTimeMillis());
        }

        if (v == ivBack) {
            finish();
        } else if (v == tvNext) {
            // Publishing route: the list goes with any cropPath set by updateListData, and this
            // activity closes.
            if (fromType == 0) {
                Intent intent = new Intent(mActivity, ShortVideoPublishActivity.class);
                intent.putParcelableArrayListExtra("object", list);
                mActivity.startActivity(intent);
                finish();
            } else {
                if (fromType == 1) {
                    // The activity finishes only when uploadImageVideos is not empty, otherwise it
                    // stays open. Tags are compared by toString() against tagIndex, and only the
                    // first match is refreshed.
                    if (mApp.uploadImageVideos.size() > 0) {
                        LogUtils.v("tagIndex：" + tagIndex);
                        for (int i = 0; i < mApp.uploadImageVideos.size(); i++) {
                            if (tagIndex.equals(mApp.uploadImageVideos.get(i).getTag().toString())) {
                                mApp.uploadImageVideos.get(i).refresh(list);
                                break;
                            }
                        }
                        finish();

                    }
                } else {
                    // When no upload media view is registered, the activity stays open.
                    if (mApp.uploadMediaViews.size() > 0) {
                        mApp.uploadMediaViews.get(0).addMedia(list);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds (or takes back the restored) fragment of every position up front, so position n
     * always maps to fragmentList.get(n).
     */
    class ScanPicAdapter extends FragmentPagerAdapter {

        public List<MediaItem> mediaItemList = new ArrayList<>();

        /**
         * Fills the activity's fragmentList, which onActivityResult also reads, so the list must
         * be non-null before this runs.
         */
        public ScanPicAdapter(FragmentManager fm, List<MediaItem> mediaItemList) {
            super(fm);
            fragmentList = new ArrayList<>();
            // Shares the activity's list instance, so a cropPath written in updateListData is seen
            // here too.
            this.mediaItemList = mediaItemList;
            for (MediaItem item : mediaItemList) {
                // After a recreation the pager shows the fragments the FragmentManager restored
                // (tagged by FragmentPagerAdapter with the pager id and position), so those are
                // taken instead of new ones.
                EditPicFragment editPicFragment = (EditPicFragment) fm.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + fragmentList.size());
                if (editPicFragment == null) {
                    editPicFragment = EditPicFragment.newInstance(item, mediaItemList.indexOf(item));
                }
                // Set on new and restored fragments alike, so a crop on either one reports back to
                // this activity.
                editPicFragment.setUpdateListData(EditListPicActivity.this::updateListData);
                fragmentList.add(editPicFragment);
            }
        }

        @Override
        public EditPicFragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a position that has no fragment under
            // its tag yet. Handing out the prebuilt one keeps the pager and fragmentList pointing
            // at the same object.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the size of the shared list.
            return mediaItemList.size();
        }
    }

    /*
     * 更新数据源
     * */
    @Override
    public void updateListData(int currentPosition, String outputUri) {
        //刷新数据
        if (currentPosition < list.size()) {
            // Positions at or beyond the end are skipped. The path is stored as cropPath on the
            // item itself, and list is the object the next button hands on, so the crop travels
            // with it. The tab strip is refreshed afterwards.
            MediaItem item = list.get(currentPosition);
            if (item != null) {
                item.cropPath = outputUri;
                LogUtils.v("path  " + outputUri);
            }
        }

        //刷新顶部
        shopDetailsTabLayout.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Only passes the event on to the base class.
        super.onEventMainThread(event);

    }

    //tab item click
    @Override
    public void onItemClick(int position) {
        // A tab tap moves the pager with animation; the label and currentPosition are also set
        // here directly.
        viewPager.setCurrentItem(position);
        tvPosition.setText(position + 1 + "/" + list.size());
        currentPosition = position;
    }
}
