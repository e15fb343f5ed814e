/*
 * Lets the user pick photos or videos through the system photo picker, copies each chosen item
 * into a cache file and wraps it in a MediaItem, then routes the selection onward.
 * createMediaItemFromUri and copyUriToTempFile build the items, handleSelectedMedia collects them
 * into selectList, and processSelectedMedia chooses the next screen or listener from fromType and
 * whether any item is a video. The in-app grid and category list stay hidden, but an
 * UpdatePhotoAlbumEvent still toggles items in listAll and the grid adapter's selection. fromType,
 * evaluateMax and tagIndex are set through setters, and the picker limit is fixed when the view is
 * created.
 */
package com.evnora.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.evnora.activity.EditListPicActivity;
import com.evnora.activity.ShortVideoPublishActivity;
import com.evnora.adapter.PhotoAlbumAdapter;
import com.evnora.data.ClassifyItemBean;
import com.evnora.data.MediaItem;
import com.evnora.event.UpdatePhotoAlbumEvent;
import com.evnora.event.UploadBeginEvent;
import com.braredex.uhouzz.BaseFragment;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.utils.AppCheckUtils;
import com.braredex.uhouzz.utils.DebouncedClickListener;

import events.BaseEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Clicks on the back and next views are handled here, with a timestamp kept in each view's tag to
 * drop repeated taps.
 */
public class PhotoAlbumFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.tv_open_list)
    TextView tvOpenList;
    @BindView(R.id.ll_open)
    LinearLayout llOpen;

    /**
     * Kept public so the hosting code can reach the inflated layout after onCreateView.
     */
    public View rootView;
    private Unbinder unbinder;

    //存放所有数据
    private List<MediaItem> listAll = new ArrayList<>();
    //存储选择数据的集合
    private List<MediaItem> selectList = new ArrayList<>();
    //分类集合
    private List<String> nameList = new ArrayList<>();
    //分类集合
    private List<ClassifyItemBean> classifyList = new ArrayList<>();
    //是否打开分类列表
    private boolean isOpenList = false;


    //是否重新添加
    private boolean isNewAdd = false;

    private PhotoAlbumAdapter albumAdapter;

    //分类adapter
    private ClassifyAdapter classifyAdapter;
    //分类集合
    private Map<String, List<MediaItem>> classifyMap;

    //是否允许选择视频
    public boolean isContainVideo = true;
    //判断是否来自于下一步评估页面
    //0--普通功能直接发帖；1--从评估页面过来；2--从下一步功能过来；
    public int fromType;
    //评估视频最大时长
    public long maxDuration;
    //评估视频最小时长
    public long minDuration;
    //评估最多数量
    public int evaluateMax;

    /**
     * Matched against each evaluate listener's tag when fromType is 1, and passed to the picture
     * edit screen as an extra.
     */
    private String tagIndex;


    /**
     * Both launchers are assigned in initPhotoPicker and used only by openPhotoPicker.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;
    private ActivityResultLauncher<PickVisualMediaRequest> pickSingleMedia;

    /**
     * Copies the content into a local cache file so the item has a real file path, and asks the
     * content resolver for the MIME type to decide isVideo. Any exception gives null, including a
     * failed copy, since getPath on a null file throws inside the try.
     */
    private MediaItem createMediaItemFromUri(Uri uri) {
        try {
            MediaItem mediaItem = new MediaItem();

            File file = copyUriToTempFile(getContext(), uri);
            String path = file.getPath();

            mediaItem.path = path;
            mediaItem.uri = uri;

            String mimeType = mActivity.getContentResolver().getType(uri);
            mediaItem.isVideo = mimeType != null && mimeType.startsWith("video/");

            // A video is turned away when videos are not allowed, and the caller skips the null.
            if (mediaItem.isVideo && !isContainVideo) return null;
            // Marked selected because the picker returns only the items the user chose.
            mediaItem.isSelected = true;
            return mediaItem;
        } catch (Exception e) {
            LogUtils.e("创建MediaItem失败: " + e.getMessage());
            return null;
        }
    }
    /**
     * Example: fromType 1 with evaluateMax 3 gives 3, fromType 1 with evaluateMax 0 gives 9, and
     * fromType 0 or 2 always gives 9.
     */
    private int getMaxSelectCount() {
        return fromType == 1 ? (evaluateMax > 0 ? evaluateMax : 9) : 9;
    }

    /**
     * Replaces the selection with the picker result, dropping any items passed in through the
     * arguments. If every URI fails to convert, the list stays empty and nothing is routed.
     */
    private void handleSelectedMedia(List<Uri> uris) {
        selectList.clear();
        for (Uri uri : uris) {
            MediaItem item = createMediaItemFromUri(uri);
            if (item != null) selectList.add(item);
        }
        if (!selectList.isEmpty()) {
            processSelectedMedia();
        }
    }
    /**
     * The list is cast to ArrayList, so a caller passing another List type gets a
     * ClassCastException here.
     */
    public static PhotoAlbumFragment newInstance(boolean isNewAdd, List<MediaItem> sList, boolean isContainVideo) {

        PhotoAlbumFragment f = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        args.putBoolean("object", isNewAdd);
        args.putBoolean("is_contain_video", isContainVideo);
        args.putParcelableArrayList("selectList", (ArrayList<? extends Parcelable>) sList);
        f.setArguments(args);
        return f;
    }

    /**
     * Needs arguments to be set, as newInstance does, because getArguments is dereferenced
     * directly.
     */
    private void initData() {
        isNewAdd = getArguments().getBoolean("object", false);
        isContainVideo = getArguments().getBoolean("is_contain_video", true);

        List<MediaItem> sList = getArguments().getParcelableArrayList("selectList");
        if (sList != null && sList.size() > 0) {
            selectList.addAll(sList);
        }

    }
    /**
     * Both launchers must be registered before the fragment starts, which calling this from
     * onCreateView satisfies. The multi-select limit is read once here, so setFromType and
     * setEvaluateMax must run before the view is created. A limit of 1 opens the single picker,
     * and the multi-select contract takes no limit below 2.
     */
    private void initPhotoPicker() {
        // 初始化多选器
        pickMultipleMedia = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(Math.max(getMaxSelectCount(), 2)),
                uris -> {
                    // A cancelled multi-pick comes back as an empty list, which is ignored so the
                    // current screen stays open.
                    if (uris != null && !uris.isEmpty()) {
                        handleSelectedMedia(uris);
                    }
                });

        // 初始化单选器
        pickSingleMedia = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    // A cancelled single pick gives null, which is ignored.
                    if (uri != null) {
                        handleSelectedMedia(Arrays.asList(uri));
                    }
                });
    }
    /**
     * The next button becomes the button that opens the picker, and the grid, category list and
     * category toggle are all hidden.
     */
    private void initView() {
        tvNext.setText("选择照片");
        tvNext.setSelected(true);
        tvNext.setClickable(true);
        tvNext.setOnClickListener(this);

        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        llOpen.setVisibility(View.GONE);

    }




    /**
     * The single picker is used only when the limit is 1, which happens only for fromType 1 with
     * evaluateMax 1. Launch failures are logged instead of thrown.
     */
    private void openPhotoPicker() {
        try {
            if (getMaxSelectCount() == 1) {
                pickSingleMedia.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(isContainVideo ?
                                        ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE :
                                        ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
            } else {
                pickMultipleMedia.launch(
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(isContainVideo ?
                                        ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE :
                                        ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
            }
        } catch (Exception e) {
            LogUtils.e("打开照片选择器失败: " + e.getMessage());
        }
    }
    /**
     * One video anywhere in the selection sends the whole list down the video path, and the return
     * after the first video found means only one navigation happens. A list of only images goes to
     * the picture edit screen with the mode extras, and this activity finishes.
     */
    private void processSelectedMedia() {

        for (MediaItem mediaItem : selectList) {
            if (mediaItem.isVideo == true) {
                if (fromType == 0) {
                    Intent intent = new Intent(mActivity, ShortVideoPublishActivity.class);
                    intent.putParcelableArrayListExtra("object", (ArrayList<? extends Parcelable>) selectList);
                    intent.putExtra("isNewAdd", isNewAdd);
                    // With isNewAdd the list goes back to the caller as result code 102 instead of
                    // opening a new screen.
                    if (isNewAdd)
                    {
                        mActivity.setResult(102, intent);
                        mActivity.finish();
                    } else {
                        mActivity.startActivity(intent);
                    }

                } else if (fromType == 1) {
                    // Only the listener whose tag equals tagIndex gets the list. The activity
                    // finishes whenever at least one listener is registered, even if none matched.
                    if (mApp.evaluateMediaListeners.size() > 0) {
                        for (int i = 0; i < mApp.evaluateMediaListeners.size(); i++) {
                            if (tagIndex.equals(mApp.evaluateMediaListeners.get(i).getTag())) {
                                mApp.evaluateMediaListeners.get(i).onEvaluateMediaSelected(selectList);
                                break;
                            }
                        }
                        mActivity.finish();
                    }
                } else {
                    // For any other fromType, only the first registered next-step listener
                    // receives the list.
                    if (mApp.nextStepMediaListeners.size() > 0) {
                        mApp.nextStepMediaListeners.get(0).onMediaSelected(selectList);
                        mActivity.finish();
                    }
                }
                // Returning here stops the image-only route below from also starting.
                return;
            }
        }

        Intent intent = new Intent(mActivity, EditListPicActivity.class);
        intent.putParcelableArrayListExtra("object", (ArrayList<? extends Parcelable>) selectList);
        intent.putExtra("isNewAdd", isNewAdd);
        intent.putExtra("tagIndex", tagIndex);
        intent.putExtra("from_type", fromType);
        mActivity.startActivity(intent);
        mActivity.finish();


    }

    /**
     * Copies the grid adapter's selection, refreshes the category counts, and enables the next
     * button only when at least one item is selected.
     */
    public void changeNextState() {
        selectList.clear();
        selectList.addAll(albumAdapter.getSelectList());
        classifyAdapter.notifyDataSetChanged();
        if (selectList.size() > 0) {
            tvNext.setSelected(true);
            tvNext.setClickable(true);
        } else {
            tvNext.setSelected(false);
            tvNext.setClickable(false);
        }
    }

    @Override
    public void firstRequest(int pageNo) {

    }

    @Override
    public void onClick(View view) {
        // The tag holds the time of the last accepted click. A click within MIN_CLICK_DELAY_TIME
        // of it is dropped without updating the tag, so the delay is measured from the last
        // accepted click, not the last tap.
        if (view.getTag() != null) {
            long time = System.currentTimeMillis();
            long between = time - (long) view.getTag();
            if (between < DebouncedClickListener.MIN_CLICK_DELAY_TIME) {
                LogUtils.v("时间小约  2 秒不通过");
                return;
            } else {
                view.setTag(time);
                LogUtils.v("时间大约  2 秒通过");
            }
        } else {
            // The first click on a view only records its time and then goes through.
            view.setTag(System.currentTimeMillis());
        }

        if (view == ivBack) {
            mActivity.finish();
        } else if (view == tvNext) {
            openPhotoPicker();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied.
        rootView = inflater.inflate(R.layout.fragment_shortvideo_photoalbum, null);
        initData();

        // Binding must come before the adapters and listeners below, which use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        albumAdapter = new PhotoAlbumAdapter(mContext);
        gridView.setAdapter(albumAdapter);
        classifyAdapter = new ClassifyAdapter();
        listView.setAdapter(classifyAdapter);
        ivBack.setOnClickListener(this);

        // Registration has to happen before the fragment starts, and it reads getMaxSelectCount
        // once, so fromType and evaluateMax must already be set.
        initPhotoPicker();
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references so they are not used after the view is gone.
        unbinder.unbind();
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        super.onEventMainThread(event);
        // The event's isSelected is the item's current state, so a selected item is deselected
        // with its number reset and an unselected one is added. Only the first item whose path
        // matches is toggled, and the grid scrolls to it.
        if (event instanceof UpdatePhotoAlbumEvent) {
            UpdatePhotoAlbumEvent updatePhotoAlbumEvent = (UpdatePhotoAlbumEvent) event;
            if (updatePhotoAlbumEvent.mediaItem == null) {
                return;
            }
            for (int i = 0; i < listAll.size(); i++) {
                if (updatePhotoAlbumEvent.mediaItem.path != null && updatePhotoAlbumEvent.mediaItem.path.equals(listAll.get(i).path)) {
                    if (updatePhotoAlbumEvent.mediaItem.isSelected) {
                        listAll.get(i).isSelected = false;
                        listAll.get(i).selectNum = 0;
                        albumAdapter.selectList.remove(listAll.get(i));

                    } else {
                        listAll.get(i).isSelected = true;
                        albumAdapter.selectList.add(listAll.get(i));

                    }
                    albumAdapter.notifyDataSetChanged();
                    gridView.smoothScrollToPosition(i);
                    break;

                }
            }
            // Runs even when no path matched, so the next button and category counts always
            // reflect the adapter's selection.
            changeNextState();


        } else if (event instanceof UploadBeginEvent) {
            // An upload that has started closes this screen.
            mActivity.finish();
        }
    }

    //请求用户给权限
    public static final int PERMISSION_REQUEST_CODE = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // One denied entry is enough to show the denial dialog. An empty grantResults array leaves
        // canOpen true, because the loop never runs.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 判断用户是否同意了授权
            boolean canOpen = true;
            for (int gr : grantResults) {
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    canOpen = false;
                    break;
                }
            }
            LogUtils.v("拒绝了权限1");
            if (canOpen) {
                LogUtils.v("同意了权限 刷新");
                initView();

            } else {
                AppCheckUtils.showPermissionDeniedDialog(mActivity, getString(R.string.str_storage_permission_apply));
            }

            return;
        }
    }


    /**
     * 分类适配器
     */
    class ClassifyAdapter extends BaseAdapter {
        //分类数据

        public List<ClassifyItemBean> list = new ArrayList<>();

        /**
         * 替换数据
         *
         * @param list
         */
        public void setData(List<ClassifyItemBean> list) {
            // The adapter keeps its own list object and copies the given items into it before
            // redrawing.
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as ids, since the categories have no stable id.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag instead of inflating and binding
            // again.
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.item_photo_album_classify, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ClassifyItemBean itemBean = list.get(position);
            // Only the first row shows a selection count, found by counting selected items in its
            // list. Example: 3 selected out of 10 shows "3", and 0 hides the badge.
            if (position == 0) {
                int select = 0;
                for (int i = 0; i < itemBean.list.size(); i++) {
                    if (itemBean.list.get(i).isSelected) {
                        select += 1;
                    }
                }
                if (select > 0) {
                    holder.tvSelectNum.setVisibility(View.VISIBLE);
                    holder.tvSelectNum.setText("" + select);
                } else {
                    holder.tvSelectNum.setVisibility(View.GONE);
                }
            } else {
                // Other rows hide the badge explicitly, because a recycled row may still show it
                // from the first position.
                holder.tvSelectNum.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(itemBean.path).into(holder.ivPic);
            holder.tvName.setText(itemBean.name);
            holder.tvTotalNum.setText("" + itemBean.total);

            // Tapping a category closes the list, shows the category name in the toggle, and loads
            // that category's items into the grid.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOpenList = false;
                    ivArrow.setImageResource(R.drawable.icon_short_video_open);
                    tvOpenList.setText(itemBean.name);
                    albumAdapter.setData(itemBean.list);
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                }
            });


            return convertView;
        }

        /**
         * Holds the bound views of one row so getView does not look them up again for each bind.
         */
        class ViewHolder {
            @BindView(R.id.iv_pic)
            ImageView ivPic;
            @BindView(R.id.tv_name)
            TextView tvName;
            @BindView(R.id.tv_total_num)
            TextView tvTotalNum;
            @BindView(R.id.tv_select_num)
            TextView tvSelectNum;
            @BindView(R.id.ll_item)
            LinearLayout llItem;

            ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }
        }
    }


    /**
     * Must be called before onCreateView, because the picker limit is fixed when the launchers are
     * registered. processSelectedMedia also reads it when routing.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * Used only when fromType is 1. A value of 0 or less falls back to 9, and a value of 1
     * switches to the single picker.
     */
    public void setEvaluateMax(int evaluateMax) {
        this.evaluateMax = evaluateMax;
    }

    public void setTagIndex(String tagIndex) {
        this.tagIndex = tagIndex;
    }

    /**
     * Streams the content into a new temp file in the cache directory. The file always gets a .jpg
     * suffix, whatever the media type. Any exception, such as an unreadable URI, returns null.
     */
    public File copyUriToTempFile(Context context, Uri sourceUri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);

            // 创建临时文件
            File tempFile = File.createTempFile("selected_image", ".jpg", context.getCacheDir());
            OutputStream outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at the end of the stream. Writing only bytesRead bytes keeps the
            // last partial chunk from picking up stale buffer data.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // 关闭流
            outputStream.close();
            inputStream.close();

            // 返回临时文件
            return tempFile;
        } catch (Exception e) {
            return null;
        }
    }
}
