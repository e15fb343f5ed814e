/*
 * Shows a grid of media tiles (images, videos and files) with a trailing add tile, and uploads
 * each media item the first time a bound row finds it neither uploaded nor uploading. refreshList
 * rebuilds mediaList from the caller's items and appends the placeholder while there is room.
 * getView then sizes each tile, loads its thumbnail with Glide, wires the preview and delete taps,
 * and starts UploadHelper.upload. Upload progress is stored on the item as an angle and reported
 * through dataChangedListener so the owner can rebind the rows. setUploadConfig and setWxComponent
 * must be called before binding, because getView and the add-tile click use uploadConfig and
 * wxComponent without null checks.
 */
package com.braredex.uhouzz.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evnora.activity.PreviewVideoActivity;
import com.evnora.data.MediaItem;
import com.evnora.utils.PhotoCameraHelper;
import com.evnora.utils.PhotoPickerHelper;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.activitys.PdfScanActivity;
import com.braredex.uhouzz.activitys.UploadFileActivity;
import com.braredex.uhouzz.activitys.ViewPicActivity;
import com.braredex.uhouzz.https.UploadHelper;
import com.braredex.uhouzz.model.ImageResult;
import com.braredex.uhouzz.model.bean.EvaluateFileBean;
import com.braredex.uhouzz.model.bean.UploadImageVideoBean;
import com.braredex.uhouzz.utils.FileOpenUtils;
import com.braredex.uhouzz.utils.FileUtils2;
import com.braredex.uhouzz.utils.DensityUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.ProgressBarCircleView;

import upload.UploadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.utils.WXViewUtils;

public class UpImageVideoAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public UploadImageVideoBean uploadConfig;
    public OnDeleteListener deleteListener;
    private WXComponent wxComponent;
    public OnDataChangedListener dataChangedListener;
    public OnUploadListener uploadListener;
    /**
     * refreshList resets this to false after it rebuilds the list; no other code in this class
     * writes it.
     */
    public boolean pendingRefresh = false;
    /**
     * Limits how many entries mediaList may hold before the add tile is left out, and sets the
     * picker quota. setUploadConfig replaces it only with a positive maxUploadCount.
     */
    public int maxCount = 9;
    /**
     * Passed unchanged to the photo picker, the camera helper and UploadFileActivity, so their
     * results can be matched to this adapter.
     */
    private String tagIndex = "";

    /**
     * Backing list for the grid: the real items, followed by the shared placeholder when fewer
     * than maxCount entries were supplied.
     */
    public List<MediaItem> mediaList = new ArrayList<>();

    /**
     * Holds one placeholder item with showType 1. refreshList and addDefaultItems insert this same
     * instance rather than a copy.
     */
    public List<MediaItem> defaultItems;

    public UpImageVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        defaultItems = new ArrayList<>();
        MediaItem defaultItem = new MediaItem();
        defaultItem.showType = 1;
        defaultItems.add(defaultItem);
    }


    /**
     * 计算item宽度，weex组件配置的宽度优先
     */
    private int getItemWidth() {
        // A configured width is in design units on a 750-unit-wide canvas and goes through Weex's
        // px conversion. Otherwise three columns share the screen minus 80 raw px and 30dp: for
        // example, a 1080 px screen at density 3 gives (1080 - 80 - 90) / 3 = 303 px.
        float itemWidth;
        if (uploadConfig != null && uploadConfig.uiType == 1 && uploadConfig.itemWidth != 0) {
            itemWidth = (WXViewUtils.getRealPxByWidth(uploadConfig.itemWidth, 750));
        } else {
            itemWidth = (ScreenUtils.getScreenWidth() - (40 * 2) - DensityUtils.dipToPxFloat(context, 30)) / 3;
        }
        return (int) itemWidth;
    }

    /**
     * Changes the caller's list in place by appending the placeholder tile.
     */
    public void addDefaultItems(List<MediaItem> newList) {
        newList.addAll(defaultItems);
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }


    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled row reuses the ViewHolder stored in its tag, which avoids binding the views
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.item_upload_image_video, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // This item is captured by the click and upload callbacks below, so those callbacks change
        // this exact object even if the list is later rebuilt.
        MediaItem item = (MediaItem) getItem(position);
        //计算item宽高
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemContent.getLayoutParams();
        params.width = getItemWidth();
        params.height = getItemWidth();
        holder.itemContent.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.cardView.getLayoutParams();
        params2.width = getItemWidth();
        params2.height = getItemWidth();
        holder.cardView.setLayoutParams(params2);

        // showType 1 marks the add tile. Any other value is drawn as media, and only then are
        // preview, delete and upload set up.
        if (item.showType == 1) {
            holder.cardView.setVisibility(View.GONE);
            holder.itemContent.setVisibility(View.VISIBLE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.itemContent.setVisibility(View.GONE);


            // For videos the thumbnail comes from videoThumbPath, else the local path, else the
            // url. The last two decode as RGB_565, which uses half the memory per pixel of
            // ARGB_8888.
            if (item.isVideo) {
                if (!StringUtils2.isEmpty(item.videoThumbPath)) {
                    Glide.with(context).load(item.videoThumbPath).into(holder.image);
                } else if (!StringUtils2.isEmpty(item.path)) {
                    Glide.with(context).load(item.path).apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)).into(holder.image);
                } else {
                    Glide.with(context).load(item.url).apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)).into(holder.image);
                }
            } else if (item.isFile) {
                // The extension comes from the local path first, then the remote url. Only exactly
                // "pdf" or "PDF" gets the PDF icon; any other file is loaded as if it were an
                // image.
                String extension = "";
                if (!StringUtils2.isEmpty(item.path)) {
                    extension = FileUtils2.getFileExtension(item.path);
                } else if (!StringUtils2.isEmpty(item.url)) {
                    extension = FileUtils2.getFileExtension(item.url);
                }
                LogUtils.v("文件extension：" + extension);
                if ("pdf".equals(extension) || "PDF".equals(extension)) {
                    Glide.with(context).load(R.drawable.icon_pdf2).into(holder.image);
                } else {
                    if (!StringUtils2.isEmpty(item.path)) {
                        Glide.with(context).load(item.path).into(holder.image);
                    } else if (!StringUtils2.isEmpty(item.url)) {
                        Glide.with(context).load(item.url).into(holder.image);
                    }
                }
            } else {
                // For images a cropped copy is shown before the original local path, and the
                // remote url is used last.
                if (!StringUtils2.isEmpty(item.cropPath)) {
                    Glide.with(context).load(item.cropPath).into(holder.image);
                } else if (!StringUtils2.isEmpty(item.path)) {
                    Glide.with(context).load(item.path).into(holder.image);
                } else if (!StringUtils2.isEmpty(item.url)) {
                    Glide.with(context).load(item.url).into(holder.image);
                }
            }

            // The tap target is the thumbnail itself. What happens depends on the same video, file
            // or image split used for loading.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //预览视频
                    if (item.isVideo) {
                        Intent intent = new Intent(context, PreviewVideoActivity.class);
                        intent.putExtra("object", item);
                        context.startActivity(intent);
                    } else if (item.isFile) {
                        String extension = "";
                        if (!StringUtils2.isEmpty(item.path)) {
                            extension = FileUtils2.getFileExtension(item.path);
                        } else if (!StringUtils2.isEmpty(item.url)) {
                            extension = FileUtils2.getFileExtension(item.url);
                        }
                        LogUtils.v("文件extension：" + extension);
                        // A local PDF opens through FileOpenUtils. A remote one goes to
                        // PdfScanActivity with url, or file_url when url is empty.
                        if ("pdf".equals(extension) || "PDF".equals(extension)) {
                            if (!StringUtils2.isEmpty(item.path)) {
                                FileOpenUtils.openFile(context, item.path);
                            } else {
                                Intent intent = new Intent(context, PdfScanActivity.class);
                                intent.putExtra("link", !StringUtils2.isEmpty(item.url) ? item.url : item.file_url);
                                context.startActivity(intent);
                            }
                        } else {
                            //预览图片
                            ImageResult imageResult = new ImageResult();
                            imageResult.index = 0;
                            imageResult.showShare = false;
                            ArrayList<Object> images = new ArrayList<>();
                            if (!StringUtils2.isEmpty(item.cropPath)) {
                                images.add(item.cropPath);
                            } else if (!StringUtils2.isEmpty(item.path)) {
                                images.add(item.path);
                            } else {
                                images.add(item.url);
                            }
                            imageResult.images = images;
                            //预览图片
                            Intent intent = new Intent(context, ViewPicActivity.class);
                            intent.putExtra("object", new Gson().toJson(imageResult));
                            context.startActivity(intent);
                        }
                    } else {
                        //预览图片
                        ImageResult imageResult = new ImageResult();
                        imageResult.index = 0;
                        imageResult.showShare = false;
                        ArrayList<Object> images = new ArrayList<>();
                        if (!StringUtils2.isEmpty(item.cropPath)) {
                            images.add(item.cropPath);
                        } else if (!StringUtils2.isEmpty(item.path)) {
                            images.add(item.path);
                        } else {
                            images.add(item.url);
                        }
                        imageResult.images = images;
                        //预览图片
                        Intent intent = new Intent(context, ViewPicActivity.class);
                        intent.putExtra("object", new Gson().toJson(imageResult));
                        context.startActivity(intent);
                    }
                }
            });
            // The adapter does not remove anything here. It passes the live mediaList and the
            // bound position to the listener.
            holder.rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(mediaList, position);
                    }
                }
            });

            //item上传
            final ViewHolder ownerHolder = holder;//内部类中使用，需要final引用
            //判断是否已经上传过或正在上传，是则不再重新上传
            if (!item.isUploaded && !item.isUploading) {
                LogUtils.v("开始上传");
                item.isUploading = true;
                holder.progressBar.setVisibility(View.VISIBLE);
                List<String> alias = new ArrayList<>();
                // UploadHelper receives the aliases in the fixed order photo, video, file.
                // uploadConfig must already be set here.
                alias.add(uploadConfig.photoAlias);
                alias.add(uploadConfig.videoAlias);
                alias.add(uploadConfig.fileAlias);
                UploadHelper.upload(context, item, alias, new UploadCallback() {
                    @Override
                    public void onProgress(boolean isVideo,int index, long progress, long total) {
                        if (dataChangedListener != null) {
                            // Progress is only recorded when a dataChangedListener exists. A video
                            // item's callbacks with isVideo true fill 0 to 30 degrees and the
                            // others fill 30 to 360. For example, a non-video callback at 50 of
                            // 100 on a video item gives 30 + 165 = 195 degrees; a plain image at
                            // 50 of 100 gives 180.
                            float process = ((float) progress) / total;
                            if(item.isVideo) {
                                if(isVideo) {
                                    item.progerssAngle = 30 * process;
                                } else {
                                    item.progerssAngle = 30 + 330 * process;
                                }
                            } else {
                                item.progerssAngle = 360 * process;
                            }
                            dataChangedListener.onDataChanged();
                        }
                    }

                    @Override
                    public void onSuccess(EvaluateFileBean result) {
                        LogUtils.v("上传成功");
                        // Completion forces the ring to full, clears the uploading flag so the
                        // next bind shows the finished state, and copies the local path into the
                        // server result. The owner is notified before the result is handed on.
                        if (ownerHolder.progressBar != null) {
                            item.progerssAngle = 360;
                        }
                        item.isUploaded = true;
                        item.isUploading = false;
                        result.path = item.path;
                        if (dataChangedListener != null) {
                            dataChangedListener.onDataChanged();
                        }
                        if (uploadListener != null) {
                            uploadListener.onUploaded(result);
                        }
                    }

                    // The failure callback only logs. isUploading stays true, so later binds show
                    // the stored progress and never start this item again.
                    @Override
                    public void fail() {
                        LogUtils.v("上传失败");
                    }
                });
            } else if (item.isUploading) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setmCurrentProgress(item.progerssAngle);
                holder.progressBar.invalidate();
                item.isUploaded = false;
                holder.videoIcon.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                if (item.isVideo) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.videoIcon.setVisibility(View.GONE);
                }
            }
        }
        // This listener is set on every row, but itemContent is visible only on the add tile. The
        // Weex "uploadClicked" event fires before disableUpload is checked, so it fires even when
        // uploading is disabled.
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                wxComponent.fireEvent("uploadClicked", params);
                if (uploadConfig.disableUpload) {
                    return;
                }
                // A full menu appears only when file or video uploads are enabled. Otherwise just
                // the gallery and camera choices are offered.
                if (uploadConfig.file || uploadConfig.video) {
                    showUploadMenu();
                } else {
                    showPickerDialog();
                }
            }
        });

        return view;
    }

    private void showPickerDialog() {
        // The picker quota adds one because mediaList still contains the add tile. For example,
        // with maxCount 9 and three real items the size is 4, so 9 - 4 + 1 = 6 more may be picked.
        CharSequence[] items = {context.getString(R.string.str_upload_image), "拍照"};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    //相册
                    PhotoPickerHelper.openPhotoPicker(context, maxCount - mediaList.size() + 1, false, 1, tagIndex);
                } else if (i == 1) {
                    //拍照
                    PhotoCameraHelper.openPhotoCamera(1, tagIndex);
                }
            }
        }).create().show();
    }

    private void showUploadMenu() {
        // The third option is replaced, not appended. When both file and video are enabled, file
        // wins because it is assigned last.
        CharSequence[] items = {context.getString(R.string.str_upload_image)};
        if (uploadConfig != null && uploadConfig.video) {
            items = new CharSequence[]{context.getString(R.string.str_upload_image), "拍照", context.getString(R.string.str_upload_video)};
        }
        if (uploadConfig != null && uploadConfig.file) {
            items = new CharSequence[]{context.getString(R.string.str_upload_image), "拍照", context.getString(R.string.str_upload_file)};
        }
        //弹出菜单
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    //相册
                    PhotoPickerHelper.openPhotoPicker(context, maxCount - mediaList.size() + 1, false, 1, tagIndex);
                } else if (i == 1) {
                    //拍照
                    PhotoCameraHelper.openPhotoCamera(1, tagIndex);
                } else if (i == 2) {
                    // Option 2 checks file before video, matching the precedence used when the
                    // menu was built.
                    if (uploadConfig != null && uploadConfig.file) {
                        //文件
                        Intent intent = new Intent(context, UploadFileActivity.class);
                        intent.putExtra("alias", uploadConfig.fileAlias);
                        intent.putExtra("multiple_choice", true);
                        intent.putExtra("tagIndex", tagIndex);
                        context.startActivity(intent);
                    } else if (uploadConfig != null && uploadConfig.video) {
                        //视频
                        PhotoPickerHelper.openPhotoPicker(context, maxCount - mediaList.size() + 1, true, 1, tagIndex);
                    }
                }
            }
        }).create().show();
    }

    /**
     * With maxCount 9, eight items give eight tiles plus the add tile, while nine items give nine
     * tiles and no add tile. The list is copied, so later changes to oldList do not reach the grid
     * until the next refresh.
     */
    public void refreshList(List<MediaItem> oldList) {
        mediaList.clear();
        mediaList.addAll(oldList);
        if (mediaList.size() < maxCount) {
            mediaList.addAll(defaultItems);
        }
        LogUtils.v("oldList:"+new Gson().toJson(mediaList));
        pendingRefresh = false;
        notifyDataSetChanged();
    }

    public void setWxComponent(WXComponent wxComponent) {
        this.wxComponent = wxComponent;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * An empty string installs a default bean and keeps the current maxCount. Parsed JSON changes
     * maxCount only if maxUploadCount is above zero.
     */
    public void setUploadConfig(String uploadConfigJson) {
        if (!StringUtils2.isEmpty(uploadConfigJson)) {
            uploadConfig = new Gson().fromJson(uploadConfigJson, UploadImageVideoBean.class);
            if (uploadConfig != null && uploadConfig.maxUploadCount > 0) {
                maxCount = uploadConfig.maxUploadCount;
            }
        } else {
            //默认给个配置对象
            uploadConfig = new UploadImageVideoBean();
        }
    }

    public void setDataChangedListener(OnDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }


    public void setUploadListener(OnUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }


    public void setTagIndex(String tagIndex) {
        this.tagIndex = tagIndex;
    }

    /**
     * ButterKnife binds each field to the view with the matching id in item_upload_image_video.
     */
    class ViewHolder {
        @BindView(R.id.rl_delete)
        RelativeLayout rlDelete;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.videoIcon)
        ImageView videoIcon;
        @BindView(R.id.progressBar)
        ProgressBarCircleView progressBar;
        @BindView(R.id.cardView)
        CardView cardView;
        @BindView(R.id.addImage)
        ImageView addImage;
        @BindView(R.id.itemContent)
        RelativeLayout itemContent;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * mediaItems is the adapter's own live list, including the placeholder tile if present.
     */
    public interface OnDeleteListener {
        void onDelete(List<MediaItem> mediaItems, int position);
    }

    /**
     * Receives the server result after its path has been set to the item's local path.
     */
    public interface OnUploadListener {
        void onUploaded(EvaluateFileBean evaluateFileBean);
    }

    /**
     * Called on each recorded progress step and on completion, so the owner can redraw rows with
     * the new progress state.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
