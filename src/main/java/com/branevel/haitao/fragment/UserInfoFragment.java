/*
 * Lets the user view and edit the profile held in mUser, and replace its avatar. onActivityCreated
 * fills the views from mUser's fields. Submit sends name, nickname, gender and description through
 * SetUserInfo, copies them back into mUser on success and leaves the screen. The avatar runs as a
 * chain of activity results: onUploadImage picks camera or gallery, onActivityResult passes the
 * image to startPhotoZoom for a crop, and the crop's result goes to getImageToView, which
 * compresses and uploads it. mUser must be set before onActivityCreated runs, since it is read
 * there without a check.
 */
package com.branevel.haitao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.User;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.widget.WaitDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.grobas.view.PolygonImageView;

import org.json.JSONException;

public class UserInfoFragment extends BaseFragment {
	private EditText mUserName;
	private EditText mEditTextNickName;
	private EditText mEditTextDescription;
	private LinearLayout mLayoutGender;
	private TextView mTxtGender;
	
	/**
	 * Profile being shown and edited; it is assigned by whoever creates the fragment and updated
	 * in place after a successful submit.
	 */
	public User mUser;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private PolygonImageView userIconView;
	private Button btnUploadPhoto;
	private Button btnSubmit;
	/**
	 * File in the external storage root that the camera writes to and that the camera branch of
	 * onActivityResult reads back.
	 */
	private static final String IMAGE_FILE_NAME = "userImage.jpg";
	/**
	 * The three request codes tell onActivityResult which step of the avatar chain has returned:
	 * gallery pick, camera capture or crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * Holds the two gender choices; the gender dialog reads the picked string back from it by
	 * index.
	 */
	public ArrayAdapter<String> mGenderAdapter;

	public UserInfoFragment() {
		// Shows the add-photo drawable while the avatar loads; with both caches off, each display
		// fetches the image again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_info_addphoto)
				.cacheInMemory(false).cacheOnDisk(false).build();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_info, container, false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		viewTitle.setText("个人资料");

		userIconView = (PolygonImageView) mActivity.findViewById(R.id.idAddImageView);
		
		btnUploadPhoto = (Button) mActivity.findViewById(R.id.btnUploadPhoto);
		btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadImage();
			}
		});
		// The submit listener reads edit fields that are looked up further down in this method;
		// clicks only arrive after it returns, so they are set by then.
		btnSubmit = (Button) mActivity.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				final WaitDialog spinner = new WaitDialog(mActivity);
				spinner.show();

				// The user that the screen was given is updated, so that the screens holding it
				// show the saved values.
				mUser.SetUserInfo( mUserName.getText().toString(),mEditTextNickName.getText().toString(),mTxtGender.getText().toString(),mEditTextDescription.getText().toString(), new ObjectHttpResponseHandler(){
					@Override
					public void onResult(Boolean isSuccess, int statusCode,
										 int returnLen, Throwable throwable) {
						// Dismissed first so the spinner closes on both outcomes.
						spinner.dismiss();
						if (isSuccess) {
							mUser.u_name = mUserName.getText().toString();
							mUser.u_sex = mTxtGender.getText().toString();
							mUser.u_nickname=mEditTextNickName.getText().toString();
							mUser.u_description=mEditTextDescription.getText().toString();

							// Leaves only after the server accepted the change; on failure the
							// user stays on the screen with the edits in place.
							mActivity.onBackPressed();
						} else {
							// Status 520 gets its own message about the user name; any other
							// failure shows the status code itself.
							switch (statusCode) {
								case 520:
									Constant.Toast(mActivity,mActivity.getString(R.string.cant_modify_user_name));
									break;
								default:
									Constant.Toast(mActivity,statusCode);
									break;
							}
						}
					}
				});

            }
        });

		imageLoader.displayImage(mUser.u_avatar + "?cache=13", userIconView, options);

		mUserName = (EditText) mActivity.findViewById(R.id.idUserName);
		mUserName.setText(mUser.u_name);

		mEditTextDescription = (EditText) mActivity.findViewById(R.id.user_info_description_edittext);
		mEditTextDescription.setText(mUser.u_description);

		mEditTextNickName = (EditText)mActivity.findViewById(R.id.user_info_nickname_edittext) ;
		mEditTextNickName.setText(mUser.u_nickname);

		mTxtGender = (TextView) mActivity.findViewById(R.id.user_info_gender_textview);
		mTxtGender.setText(mUser.u_sex);

		mLayoutGender = (LinearLayout) mActivity.findViewById(R.id.user_info_gender_linearlayout);

		// Positions 0 and 1 of this list are what the gender dialog's which argument refers to.
		ArrayList<String> mGenderList = new ArrayList<String>();
		mGenderList.add("男");
		mGenderList.add("女");
		mGenderAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_dropdown_item_1line, mGenderList);

		mLayoutGender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(mActivity).setTitle("选择性").setAdapter(mGenderAdapter,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Replaces the gender text with the picked item and sets it black;
								// the new value is only sent when submit is pressed.
								mTxtGender.setText(mGenderAdapter.getItem(which));
								mTxtGender.setTextColor(Color.BLACK);
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}
	
	private void onUploadImage() {
		String[] photoType = { mActivity.getString(R.string.take_photo), mActivity.getString(R.string.upload_from_photo_library) };
		// Starts with no item checked (-1), so the first tap decides; index 0 takes a photo and
		// any other index opens the gallery.
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(photoType, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {// 相机拍照
					onTakePhoto();
				} else {// 相册选取
					onPickImage();
				}
				dialog.dismiss();
			}

		}).show();
	}
	
	/**
	 * 头像来源--相机拍照
	 */
	private void onTakePhoto() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断是否有SD卡
		String sdStatus = Environment.getExternalStorageState();
		// Only when storage is mounted does the camera get an output file; otherwise its image
		// comes back in the result's data, which the camera branch of onActivityResult falls back
		// to.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			// 设置SD卡的Uri
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		mActivity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * 头像来源--相册选取
	 */
	private void onPickImage() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
		intentFromGallery.setType("image/*"); // 设置文件类型
		mActivity.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is handled, and the request code picks the next
		// step.
		if (resultCode != mActivity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case CAMERA_REQUEST_CODE:

				// Checks mount state again, matching onTakePhoto: mounted means the photo was
				// written to IMAGE_FILE_NAME, so that file is cropped rather than the returned
				// data.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);  
      	
					startPhotoZoom(Uri.fromFile(tempFile));
				} else if (data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				}

				
				break;
			case RESULT_REQUEST_CODE:
				// A null intent skips the upload; stream or JSON errors from getImageToView are
				// only printed.
				if (data != null) {
					// 拿到图片设置
					try {
						getImageToView(data);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square 320 by 320 image returned in the result's extras
		// under data, which getImageToView reads; the result comes back with RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	private void getImageToView(Intent data) throws IOException, JSONException {
		Bundle extras = data.getExtras();
		// Without extras or a data bitmap nothing happens and no spinner is shown.
		if (extras != null && extras.getParcelable("data") != null) {
			final Bitmap photo = extras.getParcelable("data");

			// The buffer starts at one byte per pixel, 102400 for a 320 by 320 crop; JPEG quality
			// 20 keeps the uploaded bytes small.
			ByteArrayOutputStream stream = new ByteArrayOutputStream(photo.getWidth() * photo.getHeight());
			photo.compress(Bitmap.CompressFormat.JPEG, 20, stream);
			InputStream is = new ByteArrayInputStream(stream.toByteArray());

			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();

			mUser.UploadUserImage(is, new ObjectHttpResponseHandler(){
				@Override
				public void onResult(Boolean isSuccess, int statusCode,
									 int returnLen, Throwable throwable) {
					spinner.dismiss();
					if (isSuccess) {
						// On success the local bitmap is shown directly instead of reloading the
						// avatar from its URL.
						userIconView.setImageBitmap(photo);
					} else {
						Constant.Toast(mActivity,statusCode);
					}
				}
			});


		}
	}
}
