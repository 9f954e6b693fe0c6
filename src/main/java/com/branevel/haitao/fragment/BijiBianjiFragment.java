/*
 * Runs an editing screen where the user enters a title, a detail text, up to ten labels and a
 * category, and attaches up to three images before sending everything with Branch.addBranch.
 * Images come from the camera or a multi-pick gallery action. Each one passes through the system
 * crop activity, and its cropped bitmap is uploaded through mBranch before it appears in the
 * horizontal image list. The category list, the label fields, the chosen category id and the
 * category text view are static, so the nested SelectCategoryFragment dialog can read and set
 * them. onCreateView must run before init, because init uses the label fields and the toolbar
 * views that onCreateView looks up.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.haitao.R;
import com.branevel.haitao.network.object.Branch;
import com.branevel.haitao.network.object.Category;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BijiBianjiFragment extends BaseFragment {
    /**
     * onActivityResult switches on these three codes to tell a gallery pick, a camera capture and
     * a finished crop apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * onTakePhoto prefixes this name with a seconds timestamp, for example "123_noteImage.jpg".
     * onActivityResult rebuilds the same name from currentTime to find the captured file.
     */
    private static final String IMAGE_FILE_NAME = "noteImage.jpg";
    /**
     * Holds the URIs from the last multi-pick, queued for cropping one after another;
     * mCurrentUploadingImage is the index of the one being cropped.
     */
    private ArrayList<Uri> mUriList = new ArrayList<Uri>();
    /**
     * Advances after each crop result and is reset to 0, and the queue cleared, once the queue is
     * used up or a crop comes back without data.
     */
    private int mCurrentUploadingImage = 0;
    /**
     * processImageListView sets this to whether any bitmap is listed, and a failed upload clears
     * it; checkParam refuses to send while it is false.
     */
    private boolean isImageUploaded = false;
    private Button mBtnSelectCategory;
    /**
     * These fields are static so that the static SelectCategoryFragment can read and set them.
     * They outlive this fragment, so the loaded category list carries over to later instances in
     * the same process; the chosen category and the labels start anew with each view.
     */
    private static int mSelectedCid = 0;
    private static TextView tvCategory;

    private int cntImage = 0;

    /**
     * Holds only bitmaps whose upload succeeded, in upload order, so position i lines up with
     * image slot i+1 of mBranch; the pick loop and the hidden select button keep it at three or
     * fewer.
     */
    private ArrayList<Bitmap> mBitmapList = new ArrayList<>();

    /**
     * Filled by Category.getBranchCategoryList only while empty; SelectCategoryFragment groups its
     * entries into sections.
     */
    private static ArrayList<Category> mBranchCategoryList = new ArrayList<>();
    /**
     * Texts of the non-empty label fields in field order, rebuilt by the add-label button and
     * again just before sending.
     */
    private static ArrayList<String> mKeywordList = new ArrayList<>();
    /**
     * The ten label fields in order, so index i is etLabel(i+1); initKeywordLayout relies on this
     * order.
     */
    private static ArrayList<EditText> mKeywordEditList = new ArrayList<>();

    private EditText etTitle, etDetail, etLabel1, etLabel2, etLabel3, etLabel4, etLabel5, etLabel6, etLabel7, etLabel8, etLabel9, etLabel10;

    /**
     * Seconds timestamp written by onTakePhoto and read back when the camera result arrives.
     */
    private String currentTime;

    private Button btnSelectImage, btnAddLabel;
    private RelativeLayout mLayoutEmptyImage;
    private ImageView ivSelectedImage, ivClose;

    /**
     * Its three image fields are sent by addBranch and shifted down when an image is removed from
     * the list.
     */
    private Branch mBranch;

    private HorizontalListView mListView;

    private ImageListAdapter adapter;

    /**
     * Both parameters are ignored; the fragment gets no arguments.
     */
    public static BijiBianjiFragment newInstance(String param1, String param2) {
        BijiBianjiFragment fragment = new BijiBianjiFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh Branch is created for each view, so the image slots start empty every time the
        // screen is built, and so do the category and the labels.
        mBranch = new Branch();
        mSelectedCid = 0;
        mKeywordList.clear();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_biji_bianji, container, false);

        // main_title belongs to the host activity's layout, not to this fragment's view, and is
        // blanked for this screen.
        TextView title = (TextView) mActivity.findViewById(R.id.main_title);
        title.setText("");

        etTitle = (EditText) view.findViewById(R.id.edTitle);
        etDetail = (EditText) view.findViewById(R.id.etDetail);
        btnSelectImage = (Button) view.findViewById(R.id.btnSelectImage);
        ivSelectedImage = (ImageView) view.findViewById(R.id.ivSelectedImage);
        mLayoutEmptyImage = (RelativeLayout) view.findViewById(R.id.emptyImageView);
        ivClose = (ImageView) view.findViewById(R.id.ivCloseImage);
        mListView = (HorizontalListView) view.findViewById(R.id.imgListView);

        etLabel1 = (EditText) view.findViewById(R.id.etLabel1);
        etLabel2 = (EditText) view.findViewById(R.id.etLabel2);
        etLabel3 = (EditText) view.findViewById(R.id.etLabel3);
        etLabel4 = (EditText) view.findViewById(R.id.etLabel4);
        etLabel5 = (EditText) view.findViewById(R.id.etLabel5);
        etLabel6 = (EditText) view.findViewById(R.id.etLabel6);
        etLabel7 = (EditText) view.findViewById(R.id.etLabel7);
        etLabel8 = (EditText) view.findViewById(R.id.etLabel8);
        etLabel9 = (EditText) view.findViewById(R.id.etLabel9);
        etLabel10 = (EditText) view.findViewById(R.id.etLabel10);

        // The list is static, so it is cleared before the new fields are added; otherwise it would
        // keep the fields of an earlier view and grow past ten entries.
        mKeywordEditList.clear();
        mKeywordEditList.add(etLabel1);
        mKeywordEditList.add(etLabel2);
        mKeywordEditList.add(etLabel3);
        mKeywordEditList.add(etLabel4);
        mKeywordEditList.add(etLabel5);
        mKeywordEditList.add(etLabel6);
        mKeywordEditList.add(etLabel7);
        mKeywordEditList.add(etLabel8);
        mKeywordEditList.add(etLabel9);
        mKeywordEditList.add(etLabel10);

        // Stored in a static field so the checkbox listener in the category dialog can write the
        // chosen name into it.
        tvCategory = (TextView) view.findViewById(R.id.tvCategory);

        mBtnSelectCategory = (Button) view.findViewById(R.id.btnSelectCategory);
        mBtnSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectCategory();
            }
        });

        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUploadImage();
            }
        });

        btnAddLabel = (Button) view.findViewById(R.id.btnAddLabel);
        btnAddLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the non-empty fields, then initKeywordLayout rewrites them compactly and
                // opens one more empty field. For example, with fields 1 and 2 filled, fields 1 to
                // 3 stay visible and fields 4 to 10 are cleared and hidden.
                mKeywordList.clear();
                for (int i = 0; i < mKeywordEditList.size(); i++) {
                    if (!mKeywordEditList.get(i).getText().toString().isEmpty()) {
                        mKeywordList.add(mKeywordEditList.get(i).getText().toString());
                    }
                }
                initKeywordLayout();
                mActivity.hideKeyboard();
            }
        });

        ScrollView mScrollView = (ScrollView) view.findViewById(R.id.scrollView7);

        // The scroll view takes focus before its children, so touching it draws focus out of an
        // EditText; the keyboard is then hidden, and returning false lets the touch still scroll.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                mActivity.hideKeyboard();
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in onCreateView because createView looks up views in the
        // activity's layout.
        init();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Wires the send button, fetches categories if none are cached, then lays out the label fields
     * from mKeywordList, which onCreateView has just emptied.
     */
    public void init() {
        createView();
        onLoadCategoryList();
        initKeywordLayout();
    }

    public void createView() {
        // The send button lives in the activity's toolbar; setting a new listener on each init
        // replaces the one set before.
        TextView txtRightButton = (TextView) mActivity.findViewById(R.id.rightBtn_send_textview);
        txtRightButton.setVisibility(View.VISIBLE);

        txtRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending only proceeds when checkParam passes; the labels are gathered again here
                // so that edits made since the last add-label press are included.
                if (checkParam()) {
                    mKeywordList.clear();
                    for (int i = 0; i < mKeywordEditList.size(); i++) {
                        if (!mKeywordEditList.get(i).getText().toString().isEmpty()) {
                            mKeywordList.add(mKeywordEditList.get(i).getText().toString());
                        }
                    }

                    final WaitDialog spinner = new WaitDialog(mActivity);
                    spinner.show();

                    // Sends the user id and token from Global, the selected category id as a
                    // string, the title, the image slots held in mBranch, the detail text and the
                    // label list.
                    Branch.addBranch(Global.uid, Global.token, String.valueOf(mSelectedCid), "1",
                            etTitle.getText().toString(), mBranch.b_largeimage, mBranch.b_largeimage2,
                            mBranch.b_largeimage3, mBranch.b_largeimage, etDetail.getText().toString(),
                            mKeywordList, new ObjectHttpResponseHandler() {
                                @Override
                                public void onResult(Boolean result, int statusCode, int duration, Throwable throwable) {
                                    spinner.dismiss();

                                    if (result) {
                                        // On success init runs again to reset the toolbar button
                                        // and the label layout before leaving the screen;
                                        // onLoadCategoryList fetches nothing then unless the
                                        // category list is still empty.
                                        init();
                                        mActivity.onBackPressed();
                                    } else {
                                        // On failure a toast for the status code is shown and the
                                        // form keeps what was entered.
                                        Constant.Toast(mActivity, statusCode);
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Hides every field, shows fields 1 to size+1 (at most ten) and writes keyword k into field k,
     * so the last keyword is followed by one empty field. With ten keywords, all ten fields are
     * shown and filled. With none, only field 1 is shown.
     */
    public void initKeywordLayout() {
        for (EditText et : mKeywordEditList) {
            et.setVisibility(View.GONE);
        }

        for (int i = 0; i < mKeywordList.size() + 1; i++) {
            // mKeywordList holds at most ten entries, so i never exceeds 10; at i == 10 no
            // eleventh field is shown, but keyword 10 is still written into field 10.
            if (i < 11) {
                if (i < 10) {
                    mKeywordEditList.get(i).setVisibility(View.VISIBLE);
                }

                if (i > 0) {
                    mKeywordEditList.get(i - 1).setText(mKeywordList.get(i - 1));
                }
            }
        }

        // Clears and hides every field after index size+1, counting down from the tenth, so hidden
        // fields carry no old text into the next gathering. With two keywords it clears fields 4
        // to 10.
        for (int i = 10; i > mKeywordList.size() + 1; i--) {
            if (i > 0) {
                mKeywordEditList.get(i - 1).setText("");
                mKeywordEditList.get(i - 1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks title, first label, category and images in that order; the first one missing shows
     * its prompt and the method returns false. Only the first label field is checked, because
     * gathering keeps field order.
     */
    public boolean checkParam() {
        boolean result = false;
        if (etTitle.getText().toString().isEmpty()) {
            Constant.Toast(mActivity, "请输入标题");
        } else if (etLabel1.getText().toString().equals("")){
            Constant.Toast(mActivity, "请输入标签");
        } else if (mSelectedCid == 0) {
            Constant.Toast(mActivity, "请选择分类");
        } else if (!isImageUploaded) {
            Constant.Toast(mActivity, "请选择图片");
        } else {
            result = true;
        }

        return result;
    }

    private void onUploadImage() {
        // Entry 0 of the choice dialog opens the camera and every other entry opens the gallery
        // picker; the dialog is dismissed once the intent has been started.
        String[] photoType = {mActivity.getString(R.string.take_photo), mActivity.getString(R.string.upload_from_photo_library)};
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(photoType, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            onTakePhoto();
                        } else {
                            onPickImage();
                        }

                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void onTakePhoto() {
        // The timestamp is in whole seconds, and the same string is needed later to find the file,
        // so it is kept in a field rather than a local.
        Long cur_time = System.currentTimeMillis() / 1000;
        currentTime = cur_time.toString();

        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT is set only while external storage is mounted; otherwise the camera is
            // left to return its result in the intent, which the result branch reads with
            // data.getData().
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment.getExternalStorageDirectory(), currentTime + "_" + IMAGE_FILE_NAME)));
            }
            // Started on the activity, so the result first goes to the activity's onActivityResult
            // under these request codes.
            mActivity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(mActivity, "Cannot take the image from camera", Toast.LENGTH_LONG).show();
        }

    }

    private void onPickImage() {
        // Multi-pick action whose result carries the chosen file paths as the string array extra
        // "all_path".
        Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
        mActivity.startActivityForResult(i,
                IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    if (data != null) {
                        // A new pick replaces whatever was left in the queue from before.
                        mUriList.clear();

                        String[] all_path = data.getStringArrayExtra("all_path");

                        // Queues only as many paths as fit beside the bitmaps already listed. With
                        // one bitmap and four paths picked, i = 0 and 1 are queued (1+0 < 3, 1+1 <
                        // 3), and the loop stops at i = 2.
                        for (int i = 0; i < all_path.length && mBitmapList.size() + i < 3; i++) {
                            File image = new File(all_path[i]);
                            Uri imageUri = Uri.fromFile(image);
                            mUriList.add(imageUri);
                        }

                        // Starts the crop chain with the first queued URI; each crop result then
                        // starts the next one.
                        startPhotoZoom(mUriList.get(mCurrentUploadingImage));
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Rebuilt from the same directory, timestamp and name that onTakePhoto
                        // passed as EXTRA_OUTPUT, so it points at the captured file.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + currentTime + "_" + IMAGE_FILE_NAME);

                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        startPhotoZoom(data.getData());
                    }

                    break;
                // Uploads the cropped bitmap, then crops the next queued URI until the queue runs
                // out. A camera capture queues nothing, so it ends after one crop.
                case RESULT_REQUEST_CODE: // 图片缩放完成后
                    if (data != null) {
                        try {
                            getImageToView(data);
                            mCurrentUploadingImage++;
                            if (mCurrentUploadingImage < mUriList.size()) {
                                startPhotoZoom(mUriList.get(mCurrentUploadingImage));
                            } else {
                                mCurrentUploadingImage = 0;
                                mUriList.clear();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == RESULT_REQUEST_CODE) {
            if (data != null) {
                try {
                    getImageToView(data);
                    mCurrentUploadingImage++;
                    if (mCurrentUploadingImage < mUriList.size()) {
                        startPhotoZoom(mUriList.get(mCurrentUploadingImage));
                    } else {
                        mCurrentUploadingImage = 0;
                        mUriList.clear();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A crop cancelled without a result ends the chain, so the next batch starts at 0.
                mCurrentUploadingImage = 0;
                mUriList.clear();
            }
        }
    }

    /**
     * Asks the system crop activity for a square 320 by 320 crop. "return-data" makes it return
     * the bitmap itself in the result extras under "data", which getImageToView reads.
     */
    public void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", true);

            mActivity.startActivityForResult(intent,
                    RESULT_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {

            // Without a crop handler only a toast is shown and no result comes back, so the chain
            // stops here.
            Toast.makeText(getActivity(), " Error!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the cropped bitmap from the extras, encodes it as JPEG at quality 100 into memory and
     * uploads that stream through mBranch while a spinner is shown. The buffer starts at width
     * times height bytes, 102400 for a 320 by 320 crop.
     */
    private void getImageToView(Intent data) throws IOException, JSONException {
        Bundle extras = data.getExtras();
        if (extras != null) {
            final Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(photo.getWidth() * photo.getHeight());
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            InputStream is = new ByteArrayInputStream(stream.toByteArray());

            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();

            mBranch.UploadImage(is, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean result, int statusCode, int duration, Throwable throwable) {
                    spinner.dismiss();

                    // The bitmap is listed only after its upload succeeds, keeping mBitmapList in
                    // step with the image slots; on failure the list is unchanged and
                    // isImageUploaded is cleared.
                    if (result) {
                        mBitmapList.add(photo);
                        processImageListView();
                    } else {
                        Constant.Toast(mActivity, statusCode);
                        isImageUploaded = false;
                    }
                }
            });
        }
    }

    private int realScreenWidth = 0;
    private int realImageHeight = 0;

    /**
     * Refreshes the image area from mBitmapList: the select button is hidden at three images, and
     * the empty placeholder shows only when there are none. A new adapter is set and the list
     * width recomputed on each call.
     */
    public void processImageListView() {
        if (mBitmapList.size() == 3) {
            btnSelectImage.setVisibility(View.GONE);
        } else {
            btnSelectImage.setVisibility(View.VISIBLE);
        }

        if (mBitmapList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLayoutEmptyImage.setVisibility(View.VISIBLE);
            isImageUploaded = false;
        } else {
            isImageUploaded = true;

            mListView.setVisibility(View.VISIBLE);
            mLayoutEmptyImage.setVisibility(View.GONE);
        }

        adapter = new ImageListAdapter(mActivity, mBitmapList);

        mListView.setAdapter(adapter);

        autoSetWidthOfListView(mListView);
    }

    /**
     * Shares the fragment's own bitmap list rather than a copy, so removing an entry here also
     * removes it from mBitmapList.
     */
    public class ImageListAdapter extends BaseAdapter {
        private Activity activity;

        public ArrayList<Bitmap> mList;

        public ImageListAdapter(Activity context, ArrayList<Bitmap> list) {
            mList = list;
            activity = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.biji_bianji_image_list_item, null);
                holder = new ContentViewHolder();

                holder.mImgBiji = (ImageView) v.findViewById(R.id.ivSelectedImage);
                holder.mImgClose = (ImageView) v.findViewById(R.id.ivCloseImage);

                holder.mImgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the bitmap at the row's position, as captured when the row view
                        // was first created.
                        mList.remove(position);

                        // Removing an image shifts the later image slots down one place and
                        // empties the last, so that the slots keep lining up with the remaining
                        // bitmaps. For example, removing position 0 moves slot 2 to 1 and slot 3
                        // to 2, then clears slot 3.
                        switch (position) {
                            case 0:
                                mBranch.b_largeimage = mBranch.b_largeimage2;
                            case 1:
                                mBranch.b_largeimage2 = mBranch.b_largeimage3;
                            case 2:
                                mBranch.b_largeimage3 = "";
                                break;
                            default:
                                break;
                        }

                        // Rebuilds the adapter, the select button, the placeholder and
                        // isImageUploaded for the shorter list.
                        processImageListView();
                    }
                });
                v.setTag(holder);

            } else
                holder = (ContentViewHolder) v.getTag();

            Bitmap item = (Bitmap) getItem(position);
            holder.mImgBiji.setImageBitmap(item);

            return v;
        }

        public class ContentViewHolder {
            public ImageView mImgBiji;
            public ImageView mImgClose;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Fetches categories only when the static list is empty, so later instances in the same
     * process reuse it; the spinner is dismissed whatever the result.
     */
    public void onLoadCategoryList() {
        if (mBranchCategoryList.size() == 0) {
            final WaitDialog spinner = new WaitDialog(mActivity);
            spinner.show();

            Category.getBranchCategoryList(mBranchCategoryList, new ObjectHttpResponseHandler() {
                @Override
                public void onResult(Boolean result, int statusCode, int duration, Throwable throwable) {
                    spinner.dismiss();
                }
            });
        }
    }

    public void onSelectCategory() {
        // Shown through the child fragment manager under the tag "category"; a pick writes
        // straight into the static fields.
        DialogFragment dialog = new SelectCategoryFragment();
        dialog.show(getChildFragmentManager(), "category");
    }


    /**
     * Static so it can be recreated without an outer instance; it reaches the screen only through
     * the static category list, the selected id and the category text view.
     */
    public static class SelectCategoryFragment extends DialogFragment {
        private ListView mListview;
        public Dialog mPickerDialog;

        public static final String ITEM_TITLE = "title";
        public static final String ITEM_CID = "cid";

        /**
         * Each list row is a map holding the category name under ITEM_TITLE and its cid under
         * ITEM_CID.
         */
        public Map<String, ?> createItem(String title, String cid) {
            Map<String, String> item = new HashMap<String, String>();
            item.put(ITEM_TITLE, title);
            item.put(ITEM_CID, cid);
            return item;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A plain dialog with a transparent window background and no title bar, holding only
            // the category list.
            mPickerDialog = new Dialog(getContext());
            mPickerDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mPickerDialog.setContentView(R.layout.biji_bianji_category_list);

            mListview = (ListView) mPickerDialog.findViewById(R.id.biji_bianji_category_list_listview);

            SeparatedListAdapter adapter = new SeparatedListAdapter(getContext());

            ArrayList<String> mLargeList = new ArrayList();
            ArrayList<String> mLargeLabelList = new ArrayList();

            // Entries whose c_cat_sm is "0" are treated as top-level: their c_cat_lg key and name
            // become a section.
            for (int i = 0; i < mBranchCategoryList.size(); i++) {
                if (mBranchCategoryList.get(i).c_cat_sm.equals("0")) {
                    mLargeList.add(mBranchCategoryList.get(i).c_cat_lg);
                    mLargeLabelList.add(mBranchCategoryList.get(i).c_name);
                }
            }
            ArrayList<List<Map<String, ?>>> mSmallList = new ArrayList();

            // For each top-level key, entries sharing that c_cat_lg with a non-zero c_cat_sm
            // become its rows. For example, (lg "2", sm "0", "A") and (lg "2", sm "5", "B") give
            // section "A" with row "B".
            for (int i = 0; i < mLargeList.size(); i++) {
                List<Map<String, ?>> mCategoryList = new LinkedList<Map<String, ?>>();

                for (int j = 0; j < mBranchCategoryList.size(); j++) {
                    if (mLargeList.get(i).equals(mBranchCategoryList.get(j).c_cat_lg) && !mBranchCategoryList.get(j).c_cat_sm.equals("0")) {
                        mCategoryList.add(createItem(mBranchCategoryList.get(j).c_name, mBranchCategoryList.get(j).cid));
                    }
                }

                mSmallList.add(mCategoryList);
                // A top-level category whose name equals this fixed label gets no section in the
                // dialog.
                if (!mLargeLabelList.get(i).equals("精选"))
                    adapter.addSection(mLargeLabelList.get(i), new SubCategoryListAdapter(getActivity(), mCategoryList));
            }

            mListview.setAdapter(adapter);

            return mPickerDialog;
        }

        /**
         * Flattens several adapters into one list, where each section takes one header row
         * followed by its own rows. With sections of 2 and 3 rows, position 0 is header one,
         * positions 1 and 2 are its rows, position 3 is header two, and positions 4 to 6 are its
         * rows.
         */
        public class SeparatedListAdapter extends BaseAdapter {
            /**
             * A LinkedHashMap keeps sections in insertion order, the same order as the header
             * adapter, so each header index matches its section.
             */
            public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
            public final ArrayAdapter<String> headers;
            public final static int TYPE_SECTION_HEADER = 0;

            public SeparatedListAdapter(Context context) {
                headers = new ArrayAdapter<String>(context, R.layout.biji_bianji_category_list_hearder);
            }

            public void addSection(String section, Adapter adapter) {
                headers.add(section);
                sections.put(section, adapter);
            }

            @Override
            public Object getItem(int position) {
                // Walks the sections, subtracting each one's size until the position falls inside
                // one. In the 2-and-3 example, getItem(4) skips three rows, lands on position 1 of
                // the second section, and returns its row 0.
                for (Object section : this.sections.keySet()) {
                    Adapter adapter = sections.get(section);
                    int size = adapter.getCount() + 1;
                    if (position == 0) return section;
                    if (position < size) return adapter.getItem(position - 1);
                    position -= size;
                }
                return null;
            }

            @Override
            public int getCount() {
                int total = 0;
                for (Adapter adapter : this.sections.values())
                    total += adapter.getCount() + 1;
                return total;
            }

            @Override
            public int getViewTypeCount() {
                // Type 0 is the header, and each section's own types follow on after the types of
                // the sections before it.
                int total = 1;
                for (Adapter adapter : this.sections.values())
                    total += adapter.getViewTypeCount();
                return total;
            }

            @Override
            public int getItemViewType(int position) {
                int type = 1;
                for (Object section : this.sections.keySet()) {
                    Adapter adapter = sections.get(section);
                    int size = adapter.getCount() + 1;
                    if (position == 0) return TYPE_SECTION_HEADER;
                    // Offsets the section's own type by the types used before it, keeping the
                    // types of different sections distinct for view recycling.
                    if (position < size) return type + adapter.getItemViewType(position - 1);
                    position -= size;
                    type += adapter.getViewTypeCount();
                }
                return -1;
            }

            public boolean areAllItemsSelectable() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Header rows are disabled, so only category rows respond to clicks.
                return (getItemViewType(position) != TYPE_SECTION_HEADER);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int sectionnum = 0;
                for (Object section : this.sections.keySet()) {
                    Adapter adapter = sections.get(section);
                    int size = adapter.getCount() + 1;
                    // sectionnum counts the sections passed, so the header adapter's item at that
                    // index is that section's title.
                    if (position == 0) return headers.getView(sectionnum, convertView, parent);
                    if (position < size) return adapter.getView(position - 1, convertView, parent);
                    position -= size;
                    sectionnum++;
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        }

        public class SubCategoryListAdapter extends BaseAdapter {
            private Activity activity;

            public List<Map<String, ?>> mList;

            public SubCategoryListAdapter(Activity context, List<Map<String, ?>> list) {
                mList = list;
                activity = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ContentViewHolder holder;
                View v = convertView;
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.biji_bianji_category_list_item, null);
                    holder = new ContentViewHolder();

                    holder.mTxtTitle = (TextView) v.findViewById(R.id.bji_bianji_category_list_item_text_textview);
                    holder.mTxtCid = (TextView) v.findViewById(R.id.bji_bianji_category_list_item_cid_textview);
                    holder.mCheckBox = (CheckBox) v.findViewById(R.id.bji_bianji_category_list_item_checkbox);

                    v.setTag(holder);
                } else
                    holder = (ContentViewHolder) v.getTag();

                HashMap<String, String> item = (HashMap<String, String>) getItem(position);

                holder.mTxtTitle.setText(item.get(ITEM_TITLE));
                holder.mTxtCid.setText(item.get(ITEM_CID));

                // The cid is parsed back from the hidden text view, and the box is checked only
                // for the currently selected id, so the previous choice shows ticked when the
                // dialog opens.
                if (Integer.parseInt(holder.mTxtCid.getText().toString()) == mSelectedCid) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }

                final ContentViewHolder holder1 = holder;

                // The listener is set again on every bind, because a recycled row may now show a
                // different category.
                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only checking a box makes a choice; unchecking one changes nothing.
                        if (holder1.mCheckBox.isChecked()) {
                            // Shows the chosen name in the fragment's category field in black,
                            // stores its cid for checkParam and addBranch, and closes the dialog.
                            tvCategory.setText(holder1.mTxtTitle.getText());
                            tvCategory.setTextColor(Color.parseColor("#000000"));
                            mSelectedCid = Integer.parseInt(holder1.mTxtCid.getText().toString());

                            mPickerDialog.dismiss();
                        }
                    }
                });

                return v;
            }

            public class ContentViewHolder {
                public TextView mTxtTitle;
                public TextView mTxtCid;
                public CheckBox mCheckBox;
            }

            @Override
            public int getCount() {
                return mList == null ? 0 : mList.size();
            }

            @Override
            public Object getItem(int i) {
                return mList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }
        }
    }

    /**
     * Sizes the horizontal list to fit its rows: each row is measured with unspecified size and
     * the widths are summed, with a 10dp divider added between rows. At density 2 the divider is
     * 20px, so three 200px rows give 600 + 20 × 2 = 640px.
     */
    public void autoSetWidthOfListView(AdapterView listView) {
        int totalWidth = 0;

        float spaceWitElements = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        HorizontalListView horizontalListView = (HorizontalListView) listView;
        horizontalListView.setDividerWidth((int) spaceWitElements);

        // Each row view is inflated again just to measure it; these views are not attached to the
        // list.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View listViewItem = listView.getAdapter().getView(i, null, listView);
            listViewItem.measure(0, 0);
            totalWidth += listViewItem.getMeasuredWidth();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.width = totalWidth + (int) spaceWitElements * (listView.getAdapter().getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
