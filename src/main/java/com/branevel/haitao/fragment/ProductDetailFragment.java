/*
 * Shows one product's detail screen. onActivityCreated loads the product (by pid when no Product
 * object was handed in) and then its detail data. createControlAndFill then builds the image
 * slider, price and name, color and size pickers, basket buttons, and the recommendation and
 * related lists. The color and size helpers map a chosen pair back to an index in product_unit,
 * kept in mSelectedUnit, which the price display, basket add/remove and count refresh all read.
 * The favorite toggle swaps two click listeners on one layout, and the share popup sends a product
 * web link to WeChat chat or timeline.
 */
package com.branevel.haitao.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.branevel.haitao.R;
import com.branevel.haitao.network.object.Favority;
import com.branevel.haitao.network.object.ObjectHttpResponseHandler;
import com.branevel.haitao.network.object.Product;
import com.branevel.haitao.network.object.Recommend;
import com.branevel.haitao.utils.AppUtils;
import com.branevel.haitao.utils.Constant;
import com.branevel.haitao.utils.Global;
import com.branevel.haitao.widget.HorizontalListView;
import com.branevel.haitao.widget.WaitDialog;
import com.branevel.haitao.wxapi.WeiXinConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 項目詳情
 */
public class ProductDetailFragment extends BaseFragment {

	/**
	 * Product id passed to Product.getProduct when mProduct is still null at start; -1 until a
	 * caller sets it.
	 */
	public int							pid					= -1;
	/**
	 * When set before the view is created, as the related-product list does, onActivityCreated
	 * skips the product fetch and only loads detail; otherwise it starts as an empty Product
	 * filled in place by Product.getProduct.
	 */
	public Product						mProduct;

	public ViewPager					viewPager;
	public LinearLayout					dotImageListLinearLayout;
	public ImageView					mSlideImage;
	/**
	 * One prebuilt ImageView per slider image, in sliderImageList order, so a page index modulo
	 * the image count picks the view whose drawable the add-to-basket animation uses.
	 */
	public ArrayList<ImageView>			mSlideImageViewList	= new ArrayList<ImageView>();
	/**
	 * Filtered slider image URLs, rebuilt by createControlAndFill and read by the pager adapter
	 * and page listener for their modulo mapping.
	 */
	public final ArrayList<String>		sliderImageList		= new ArrayList<String>();

	/* 輪播圖和布局 */
	private ImageView					mImageBanner;
	/**
	 * Image index of the current slider page, i.e. the pager position modulo the image count.
	 */
	private int							mCurrentTopBannerItem	= 0;
	/**
	 * Auto-advance thread started in setViewPagerAdapter; kept so onDestroyView can interrupt it.
	 */
	private Thread						mSliderThread;

	/**
	 * Slider height in pixels, set in createControlAndFill and reused for the slider image views
	 * and the fly-to-basket animation.
	 */
	private int							mHeight					= 0;

	/**
	 * Badge on the basket icon showing the basket total; null until the end of
	 * createControlAndFill, which refreshProductOrderCountText checks for.
	 */
	private BadgeView					mBadge;

	private Button						btnColor;
	/**
	 * Currently chosen color; together with a size it selects a product unit through the lookup
	 * helpers below.
	 */
	private String						color;
	private ArrayAdapter<String>		colorAdapter;
	private List<String>				listColor				= new ArrayList<String>();

	private Button						btnSize;
	private ArrayAdapter<String>		sizeAdapter;
	private List<String>				listSize				= new ArrayList<String>();

	private TextView					mTxtSelectedAmount;
	/**
	 * Index into mProduct.product_unit of the chosen color/size unit, read by the price display,
	 * basket buttons and count text.
	 */
	private int							mSelectedUnit			= 0;

	private ImageView					mImageViewBucket;

	private ImageLoader					imageLoader				= ImageLoader.getInstance();
	/**
	 * Shows a placeholder while loading and caches each image in memory and on disk.
	 */
	private final DisplayImageOptions	options					= new DisplayImageOptions.Builder()
																		.showImageOnLoading(R.drawable.logo_signup_signin)
																		.cacheInMemory(true)
																		.cacheOnDisk(true)
																		.build();

	/* Weixin share */
	IWXAPI								mWX_msgApi				= null;

	/**
	 * Inflates the layout and keeps only the slider pager and its dot row; every other view is
	 * looked up later through mActivity, once detail data has loaded.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 將指定的xml佈局檔案轉換為View物件
		View view = inflater.inflate(R.layout.fragment_product_detail, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.fragment_product_detail_vp_slider);
		dotImageListLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_product_detail_ll_dot_list);

		return view;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Sets the title bar and share button, wires both share targets, then starts loading. When
	 * mProduct is null, the detail request is chained inside the product callback because it needs
	 * the fetched product, and initFavority runs there as well because it parses mProduct.pid.
	 * When mProduct was supplied, detail and favorite state load side by side.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((TextView) mActivity.findViewById(R.id.main_title)).setText("商品详情");
		mActivity.mRightBtn.setImageResource(R.drawable.ic_share);
		mbShowRightBtn = true;
		mActivity.onShowActivityControlByFragment(this);

		((TextView) mActivity.findViewById(R.id.rightBtn_send_textview)).setVisibility(View.GONE);


		// Share to a single chat: builds the product page URL from the pid, e.g. pid 42 gives the
		// web root plus /index.php/home/index/product.html?pid=42, and passes scene flag 0.
		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The API object is created and registered on every click and stored in
				// mWX_msgApi, which WechatShare then sends through.
				mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
				mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

				String vWebPageURL = Constant.getWebRootUrl() + "/index.php/home/index/product.html?pid=" + mProduct.pid;
				String vTitle = mProduct.p_name;
				String vDescription = mProduct.p_detail_text;

				WechatShare(vWebPageURL, vTitle, vDescription, 0);
				mActivity.mPopupShareMenu.dismiss();
			}
		});


		// Same as the chat share but with flag 1, which WechatShare maps to the timeline scene.
		mActivity.mPopupShareMenu.getContentView().findViewById(R.id.shareFriendGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWX_msgApi = WXAPIFactory.createWXAPI(mActivity, WeiXinConstants.APP_ID, true);
				mWX_msgApi.registerApp(WeiXinConstants.APP_ID);

				String vWebPageURL = Constant.getWebRootUrl() + "/index.php/home/index/product.html?pid=" + mProduct.pid;
				String vTitle = mProduct.p_name;
				String vDescription = mProduct.p_detail_text;

				WechatShare(vWebPageURL, vTitle, vDescription, 1);
				mActivity.mPopupShareMenu.dismiss();
			}
		});


		// The share button toggles the popup: a second tap dismisses it instead of reopening it.
		mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity.mPopupShareMenu.isShowing()) {
					mActivity.mPopupShareMenu.dismiss();
				} else {
					mActivity.mPopupShareMenu.showAsDropDown(v);
				}
			}
		});



		if (mProduct == null) {
			// An empty Product is created first so Product.getProduct has an object to fill in
			// place.
			mProduct = new Product();

			final WaitDialog spinner = new WaitDialog(mActivity);
			// One spinner covers both chained requests; it is dismissed on the first failure or
			// when the detail request finishes.
			spinner.show();

			Product.getProduct(pid,
					mProduct,
					new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
							if (!isSuccess) {
								spinner.dismiss();
								Constant.Toast(mActivity, statusCode);
							} else {
								// Called before the detail request, since favorite state needs
								// only the pid just fetched.
								initFavority();

								mProduct.getProductDetail(
										new ObjectHttpResponseHandler() {
											@Override
											public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
												spinner.dismiss();

												if (isSuccess) {
													// All product views are built only after detail
													// succeeds; on failure the layout stays empty and
													// the status code goes to Constant.Toast.
													createControlAndFill();
												} else {
													Constant.Toast(mActivity, statusCode);
												}
											}
										});
							}
						}
					});
		} else {
			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();

			mProduct.getProductDetail(
					new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
							spinner.dismiss();

							if (isSuccess) {
								createControlAndFill();
							} else {
								Constant.Toast(mActivity, statusCode);
							}
						}
					});

			// Runs right after the detail request is sent, not after it returns, since it only
			// needs mProduct.pid.
			initFavority();
		}
	}

	private Button				mBtnFavority;
	private LinearLayout		mLayoutFavority;

	/**
	 * Sets the star icon and the click listener for the favorite toggle. For a logged-in user it
	 * asks the server whether this product is favorited, and counts it as favorited only when the
	 * returned record's uid equals Global.uid; a failure or mismatch shows the off star. Guests
	 * get the off star and the set listener without a request. Global.uid and mProduct.pid must be
	 * numeric strings, since both go through Integer.parseInt.
	 */
	public void initFavority() {
		mBtnFavority = (Button) mActivity.findViewById(R.id.product_detail_shouzang_checkbox);
		mLayoutFavority = (LinearLayout) mActivity.findViewById(R.id.product_detail_shouzang_container_layout);

		if (Global.isLogined()) {
			final Favority mFavority = new Favority();
			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();

			Favority.IsFavorited(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mProduct.pid), 0, mFavority,
					new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
							if (isSuccess) {
								// The response fills mFavority; a matching uid is the signal that
								// this user has the product favorited.
								if (Global.uid.equals(mFavority.uid)) {
									mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_on));
									mLayoutFavority.setOnClickListener(mRemoveFavorityClickListner);
									spinner.dismiss();
								} else {
									mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_off));
									mLayoutFavority.setOnClickListener(mSetFavorityClickListner);
									spinner.dismiss();
								}
							} else {
								mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_off));
								mLayoutFavority.setOnClickListener(mSetFavorityClickListner);
								spinner.dismiss();
							}
						}
					});
		} else {
			mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_off));
			mLayoutFavority.setOnClickListener(mSetFavorityClickListner);
		}
	}

	/**
	 * Adds the product to favorites. On success it switches the icon on and swaps the layout's
	 * listener to mRemoveFavorityClickListner, so the same tap area toggles. On failure only the
	 * spinner closes and the listener stays. Does nothing when mActivity.isLogined() is false.
	 */
	public View.OnClickListener		mSetFavorityClickListner	= new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	if (mActivity.isLogined()) {
																		final WaitDialog spinner = new WaitDialog(mActivity);
																		spinner.show();
																		final Favority mFavority = new Favority();

																		Favority.SetFavority(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mProduct.pid), 0, mFavority, new ObjectHttpResponseHandler() {
																			@Override
																			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
																				if (isSuccess) {
																					spinner.dismiss();
																					mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_on));
																					mLayoutFavority.setOnClickListener(mRemoveFavorityClickListner);
																				} else {
																					spinner.dismiss();
																				}
																			}
																		});
																	}
																}
															};

	/**
	 * Mirror of mSetFavorityClickListner: removes the favorite and, on success, returns to the off
	 * icon and the set listener.
	 */
	public View.OnClickListener		mRemoveFavorityClickListner	= new View.OnClickListener() {
																@Override public void onClick(View v) {
																	if (mActivity.isLogined()) {
																		final WaitDialog spinner = new WaitDialog(mActivity);
																		spinner.show();
																		final Favority mFavority = new Favority();

																		Favority.RemoveFavority(Integer.parseInt(Global.uid), Global.token, Integer.parseInt(mProduct.pid), 0, mFavority, new ObjectHttpResponseHandler() {
																			@Override
																			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
																				if (isSuccess) {
																					spinner.dismiss();
																					mBtnFavority.setBackground(getResources().getDrawable(R.drawable.icon_start_off));
																					mLayoutFavority.setOnClickListener(mSetFavorityClickListner);
																				} else {
																					spinner.dismiss();
																				}
																			}
																		});
																	}
																}
															};

	/**
	 * Wraps the URL, title and description in a webpage message with the bundled share_logo bitmap
	 * as thumbnail, and sends it through mWX_msgApi, which the share click handlers create just
	 * before calling here. Any flag other than 0 selects the timeline scene.
	 */
	private void WechatShare(String vWebPageURL, String vTitle, String vDescription, int flag) {
		// init WXWebpageObject
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = vWebPageURL;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = vTitle;
		msg.description = vDescription;

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 朋友圈操作代碼為1，聊天界面操作代碼為0
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		mWX_msgApi.sendReq(req);
	}

	/**
	 * Builds and fills every product view once detail data arrives: slider or single banner, price
	 * and name, color and size pickers, basket plus/minus and basket icon, recommendation and
	 * related lists, and finally the basket badge. product_unit must hold at least one unit, since
	 * the color list, button texts and basket counts index into it directly.
	 */
	private void createControlAndFill() {
		int width = 1;
		int height = 1;

		// With width and height both 1 the ratio is square, so the slider is as tall as mGWidth is
		// wide, e.g. 1080 gives mHeight 1080.
		mHeight = mActivity.mGWidth * height / width;

		// 動態設置輪播圖的高度
		RelativeLayout mLayoutContainer = (RelativeLayout) mActivity.findViewById(R.id.fragment_product_detail_slider_container);
		ViewGroup.LayoutParams paramsContainer = mLayoutContainer.getLayoutParams();

		paramsContainer.height = mHeight;
		mLayoutContainer.requestLayout();

		// 在一張照片的時候使用此Control
		mImageBanner = (ImageView) mActivity.findViewById(R.id.imageBanner);
		// The banner always shows the first image; it stays visible only when there is at most one
		// slider image.
		imageLoader.displayImage(mProduct.p_imageurl, mImageBanner, options);

		// 多張照片的時候
		sliderImageList.clear();
		mSlideImageViewList.clear();

		// Each of the six image fields is added only if it is neither the fixed CategorizeMenu.png
		// path nor the bare web root; e.g. when only p_imageurl and p_imageurl3 are real, the list
		// holds those two in that order.
		if (!mProduct.p_imageurl.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl);
		}

		if (!mProduct.p_imageurl2.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl2.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl2);
		}

		if (!mProduct.p_imageurl3.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl3.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl3);
		}

		if (!mProduct.p_imageurl4.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl4.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl4);
		}

		if (!mProduct.p_imageurl5.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl5.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl5);
		}

		if (!mProduct.p_imageurl6.equals(Constant.getWebRootUrl() + "/Public/static/img/CategorizeMenu.png")) {
			if (!mProduct.p_imageurl6.equals(Constant.getWebRootUrl()))
				sliderImageList.add(mProduct.p_imageurl6);
		}

		// Two or more images get the paging slider and the banner is hidden, with INVISIBLE
		// keeping its space; otherwise the banner stays and becomes the animation source in
		// mSlideImage.
		if (sliderImageList.size() > 1) {
			setViewPagerAdapter(viewPager, dotImageListLinearLayout);
			mImageBanner.setVisibility(View.INVISIBLE);
		} else {
			mImageBanner.setVisibility(View.VISIBLE);
			mSlideImage = mImageBanner;
		}

		// The default-flagged unit is chosen before any price, color or size text is set, so all
		// of them start from the same unit.
		mSelectedUnit = getDefaultUnit();
		setPriceValue(mSelectedUnit);

		((TextView) mActivity.findViewById(R.id.biji_detail_like_button_textview)).setText(mProduct.p_detail_text);

		/* Color */
		listColor.clear();
		// listColor is replaced by a new list here, so the adapter below and the dialog callback
		// both read this new one.
		listColor = getColorListFromProductUnitList();
		// Maps each color to its sizes in product_unit order, used to refill the size picker when
		// the color changes.
		final HashMap<String, List<String>> mSortProductUnitList = getSortOfProductUnit(listColor);

		colorAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, listColor);

		btnColor = (Button) mActivity.findViewById(R.id.product_detail_select_color_button);
		// The initial color comes from the default unit, not from the first list entry.
		color = mProduct.product_unit.get(mSelectedUnit).pu_color;
		btnColor.setText(color);
		btnColor.setTextColor(Color.BLACK);

		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(mActivity).setTitle("选择颜色")
						.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Empty color entries are ignored: the dialog just closes and the
								// current selection is kept.
								if (!listColor.get(i).isEmpty()) {
									color = listColor.get(i);
									btnColor.setText(colorAdapter.getItem(i));
									btnColor.setTextColor(Color.BLACK);
									// Changing color resets the size to that color's first size
									// and recomputes puid, price, points and mSelectedUnit for
									// that pair; e.g. choosing blue with sizes [M, L] selects M.
									listSize = mSortProductUnitList.get(listColor.get(i));

									sizeAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, listSize);
									btnSize.setText(sizeAdapter.getItem(0));
									btnSize.setTextColor(Color.BLACK);

									// These write the chosen unit's id, price and points onto
									// mProduct itself; setPriceValue below copies the unit fields
									// onto mProduct again from mSelectedUnit.
									mProduct.puid = getProductUnitId(color, sizeAdapter.getItem(0)) + "";
									mProduct.pu_price = getProductUnitPrice(color, sizeAdapter.getItem(0));
									mProduct.pu_point = getProductUnitPoint(color, sizeAdapter.getItem(0));

									mSelectedUnit = getSelectedUnit(color, sizeAdapter.getItem(0));

									setPriceValue(mSelectedUnit);
									refreshProductOrderCountText();
								}

								dialogInterface.dismiss();
							}
						}).create().show();
			}
		});

		/* Size */
		listSize = mSortProductUnitList.get(color);
		// Size list for the initial color; replaced each time a color is chosen.
		sizeAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_dropdown_item, listSize);

		btnSize = (Button) mActivity.findViewById(R.id.product_detail_select_size_button);
		btnSize.setText(mProduct.product_unit.get(mSelectedUnit).pu_size);
		btnSize.setTextColor(Color.BLACK);

		btnSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(mActivity).setTitle("选择尺码")
						.setAdapter(sizeAdapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// A size choice keeps the current color and recomputes the same
								// values as a color change.
								btnSize.setText(sizeAdapter.getItem(i));
								btnSize.setTextColor(Color.BLACK);

								mProduct.puid = getProductUnitId(color, sizeAdapter.getItem(i)) + "";
								mProduct.pu_price = getProductUnitPrice(color, sizeAdapter.getItem(i));
								mProduct.pu_point = getProductUnitPoint(color, sizeAdapter.getItem(i));

								mSelectedUnit = getSelectedUnit(color, sizeAdapter.getItem(i));

								setPriceValue(mSelectedUnit);
								refreshProductOrderCountText();

								dialogInterface.dismiss();
							}
						}).create().show();
			}
		});

		// price and number(1,2,3,..etc)
		mTxtSelectedAmount = (TextView) mActivity.findViewById(R.id.txtSelectedAmount);
		// mBadge is still null here, so this only sets the count text; the badge is filled at the
		// end of this method.
		refreshProductOrderCountText();

		final TextView btnPlus = (TextView) mActivity.findViewById(R.id.btnPlus);
		// p_type 1 is a purchasable product; any other type is treated as a points item, and its
		// button shows the points needed.
		if (Integer.parseInt(mProduct.p_type) == 1) {
			btnPlus.setText("加入购物车");
		} else {
			btnPlus.setText("可用" + mProduct.pu_point + "积分");
		}

		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Purchase path: adds one of the selected unit to the basket when isExistBalance
				// allows it, then refreshes the count and animates the product image from the
				// banner toward the basket icon.
				if (mProduct.p_type.equals("1")) {
					int tPickedAmount = 0;

					int tProductOrderCountInBasket = mActivity.getProductOrderCountInBasket(mProduct.product_unit.get(mSelectedUnit).puid);
					// isExistBalance gets the current basket count for the selected unit and a
					// picked amount of 0.
					if (mProduct.isExistBalance(tProductOrderCountInBasket, tPickedAmount)) {
						if (mProduct.product_unit != null) {
							if (mProduct.product_unit.size() > 0) {
								mActivity.pushInBusket(mProduct.pid, mProduct.p_type, mProduct.p_name, mProduct.p_detail_text, mProduct.p_smallimage, mProduct.product_unit.get(mSelectedUnit).puid, mProduct.product_unit.get(mSelectedUnit).pu_price, mProduct.product_unit.get(mSelectedUnit).pu_color, mProduct.product_unit.get(mSelectedUnit).pu_size, mProduct.product_unit.get(mSelectedUnit).pu_name);
							}
						}

						refreshProductOrderCountText();
						int[] start_location = new int[2];

						// The start point is always the banner's window position, even while the
						// pager is showing, but the drawable comes from mSlideImage, which tracks
						// the current slide.
						mImageBanner.getLocationInWindow(start_location);

						Drawable imgDrawable = mSlideImage.getDrawable();
						int[] end_location = new int[2];

						mImageViewBucket.getLocationInWindow(end_location);
						mActivity.doAnim(imgDrawable, mActivity.mGWidth, mHeight, start_location, end_location, mBadge);
					} else {
						Toast.makeText(mActivity, mActivity.getString(R.string.product_overflow), Toast.LENGTH_LONG).show();
					}
				} else {
					// Points path: when logged in, opens checkout with a one-product list built
					// from mProduct, whose pu_* fields setPriceValue has set to the selected unit.
					if (mActivity.isLogined()) {
						ArrayList<Product> mBusketList = new ArrayList<Product>();
						mBusketList.add(mProduct);

						DingDanJieSuanFragment fragment = new DingDanJieSuanFragment();
						fragment.mbShowTabBar = false;

						fragment.mBusket = new ArrayList<>();
						fragment.createBusketList(mBusketList, fragment.mBusket);
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				}
			}
		});

		TextView btnMinus = (TextView) mActivity.findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int tProductOrderCountInBasket = mActivity.getProductOrderCountInBasket(mProduct.product_unit.get(mSelectedUnit).puid);
				// Removes one only while the count is above 1, so this button never lowers a unit
				// already in the basket below 1.
				if (tProductOrderCountInBasket > 1) {
					mActivity.popInBusket(mProduct.product_unit.get(mSelectedUnit).puid);
					refreshProductOrderCountText();
				}
			}
		});

		// bucket
		mImageViewBucket = (ImageView) mActivity.findViewById(R.id.imageViewBucket);
		// Opens the basket screen with the tab bar hidden.
		mImageViewBucket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BucketFragment fragment = new BucketFragment();
				fragment.mbShowTabBar = false;

				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});

		// 最新推荐列表
		ListView mRecommendListview = (ListView) mActivity.findViewById(R.id.product_detail_recommend_listview);
		LinearLayout mEmpytViewRecommend = (LinearLayout) mActivity.findViewById(R.id.emptyViewFeedback);
		// A null or empty recommendation list shows the empty view; only a non-empty list gets an
		// adapter.
		if (mProduct.product_recommend != null && mProduct.product_recommend.size() == 0) {
			mRecommendListview.setVisibility(View.GONE);
			mEmpytViewRecommend.setVisibility(View.VISIBLE);
		} else if (mProduct.product_recommend != null) {
			mRecommendListview.setVisibility(View.VISIBLE);
			mEmpytViewRecommend.setVisibility(View.GONE);

			ProductRecommendListAdapter adapter = new ProductRecommendListAdapter(mActivity, mProduct.product_recommend);
			mRecommendListview.setAdapter(adapter);
		} else {
			mRecommendListview.setVisibility(View.GONE);
			mEmpytViewRecommend.setVisibility(View.VISIBLE);
		}

		// related product list
		HorizontalListView relateListView = (HorizontalListView) mActivity.findViewById(R.id.relateListView);
		View emptyView = mActivity.findViewById(R.id.emptyView);

		// Related products use the horizontal list when there is at least one; otherwise the empty
		// view is shown.
		if (mProduct.product_related != null && mProduct.product_related.size() > 0) {
			emptyView.setVisibility(View.GONE);
			relateListView.setVisibility(View.VISIBLE);

			ProductRelatedListAdapter productRelatedListAdapter = new ProductRelatedListAdapter(mActivity, mProduct.product_related);
			relateListView.setAdapter(productRelatedListAdapter);
			relateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ProductDetailFragment fragment = new ProductDetailFragment();
					fragment.mbShowTabBar = false;
					// The new fragment receives the related Product object directly, so its
					// onActivityCreated skips the product fetch and only loads that product's
					// detail.
					fragment.mProduct = mProduct.product_related.get(position);
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
				}
			});

			// Converts 10dp to pixels for the gap between related items, e.g. 30 px on a screen
			// with density 3.
			float marginSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			relateListView.setDividerWidth((int) marginSpace);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			relateListView.setVisibility(View.GONE);
		}

		// init badge
		mBadge = new BadgeView(mActivity, mImageViewBucket);
		// The badge is created last so it attaches to the basket icon found above; viewBucketPadge
		// shows it only when the total is positive.
		viewBucketPadge(mActivity.sumBusketTotalPrice());
	}

	/*
	 * implement the function "getSortOfProductUnit"
	 * 
	 * @Param listColor is the list of colors
	 * 
	 * @return mProductUnitList is a hashmap who's key is the color and value
	 * is the list of all sizes
	 * */
	public HashMap<String, List<String>> getSortOfProductUnit(List<String> listColor) {

		// Makes one full pass over product_unit per color, so c colors and u units cost c*u
		// comparisons; a color listed twice just rebuilds the same map entry.
		HashMap<String, List<String>> mProductUnitList = new HashMap<String, List<String>>();

		for (int i = 0; i < listColor.size(); i++) {
			List<String> listSize = new ArrayList<String>();

			for (int j = 0; j < mProduct.product_unit.size(); j++) {
				if (listColor.get(i).equals(mProduct.product_unit.get(j).pu_color)) {
					listSize.add(mProduct.product_unit.get(j).pu_size);
				}
			}

			mProductUnitList.put(listColor.get(i), listSize);
		}

		return mProductUnitList;
	}

	/*
	 * Get color from productUnit
	 * */
	public List<String> getColorListFromProductUnitList() {
		List<String> listColor = new ArrayList<String>();

		// Reads product_unit.get(0) first, so the list must hold at least one unit.
		String color = mProduct.product_unit.get(0).pu_color;
		listColor.add(color);
		// A color is added only when it differs from the previous unit's color, so only
		// consecutive runs merge: red, red, blue gives [red, blue], while red, blue, red gives
		// [red, blue, red].
		for (int i = 0; i < mProduct.product_unit.size(); i++) {
			if (!color.equals(mProduct.product_unit.get(i).pu_color)) {
				listColor.add(mProduct.product_unit.get(i).pu_color);
				color = mProduct.product_unit.get(i).pu_color;
			} else {
				color = mProduct.product_unit.get(i).pu_color;
			}
		}

		return listColor;
	}

	/*
	 * get puid while they has the same color and size.
	 * 
	 * @Parama color is the color you chose
	 * 
	 * @Parama size is the size you chose and it depends on the color
	 * */
	public int getProductUnitId(String color, String size) {
		// Returns the first matching unit's puid as an int, or -1 when no unit has both that color
		// and that size.
		int puid = -1;
		for (int i = 0; i < mProduct.product_unit.size(); i++) {
			if (mProduct.product_unit.get(i).pu_color.equals(color) && mProduct.product_unit.get(i).pu_size.equals(size)) {
				puid = Integer.parseInt(mProduct.product_unit.get(i).puid);
				break;
			}
		}
		return puid;
	}

	/*
	 * get unit price while they has the same color and size.
	 * 
	 * @Parama color is the color you chose
	 * 
	 * @Parama size is the size you chose and it depends on the color
	 * 
	 * @return pu_price
	 * */
	public String getProductUnitPrice(String color, String size) {
		// Stays 0.0 when no unit matches.
		String pu_price = "0.0";

		for (int i = 0; i < mProduct.product_unit.size(); i++) {
			if (mProduct.product_unit.get(i).pu_color.equals(color) && mProduct.product_unit.get(i).pu_size.equals(size)) {
				pu_price = mProduct.product_unit.get(i).pu_price;
				break;
			}
		}

		return pu_price;
	}

	/*
	 * get point while they has the same color and size.
	 * 
	 * @Parama color is the color you chose
	 * 
	 * @Parama size is the size you chose and it depends on the color
	 * 
	 * @return pu_point
	 * */
	public String getProductUnitPoint(String color, String size) {
		String pu_point = "0";

		for (int i = 0; i < mProduct.product_unit.size(); i++) {
			if (mProduct.product_unit.get(i).pu_color.equals(color) && mProduct.product_unit.get(i).pu_size.equals(size)) {
				pu_point = mProduct.product_unit.get(i).pu_point;
				break;
			}
			// Reached after every non-matching unit, so a miss returns 0.0; the initial 0 is
			// returned only when product_unit is empty.
			pu_point = "0.0";
		}

		return pu_point;
	}

	/**
	 * Index in product_unit of the first unit with the given color and size; 0 when none matches,
	 * which falls back to the first unit.
	 */
	public int getSelectedUnit(String color, String size) {
		int selectedUnitId = 0;

		for (int i = 0; i < mProduct.product_unit.size(); i++) {
			if (mProduct.product_unit.get(i).pu_color.equals(color) && mProduct.product_unit.get(i).pu_size.equals(size)) {
				selectedUnitId = i;
				break;
			}
		}

		return selectedUnitId;
	}

	/**
	 * Index of the first unit whose pu_isdefault parses to 1; 0 when none is flagged or
	 * product_unit is null. Each pu_isdefault checked before a match must be a numeric string.
	 */
	public int getDefaultUnit() {
		int defaultUnit = 0;

		if (mProduct.product_unit != null) {
			for (int i = 0; i < mProduct.product_unit.size(); i++) {
				if (Integer.parseInt(mProduct.product_unit.get(i).pu_isdefault) == 1) {
					defaultUnit = i;
					break;
				}
			}
		}

		return defaultUnit;
	}

	/**
	 * Shows how many of the selected unit are in the basket and, once the badge exists, the basket
	 * total with one decimal, e.g. 25.5 becomes ￥25.5. Unlike viewBucketPadge, it shows the badge
	 * even when the total is 0.
	 */
	private void refreshProductOrderCountText() {
		final int tOrderCount = mActivity.getProductOrderCountInBasket(mProduct.product_unit.get(mSelectedUnit).puid);
		mTxtSelectedAmount.setText(String.valueOf(tOrderCount));

		final float nPrice = mActivity.sumBusketTotalPrice();

		if (mBadge != null) {
			mBadge.setText(String.format("￥%.1f", nPrice));
			mBadge.setTextSize(10f);
			mBadge.show();
		}
	}

	/**
	 * Shows the badge only for a positive total; for 0 or less the badge is left as it is.
	 */
	private void viewBucketPadge(float number) {
		if (number > 0) {
			mBadge.setText(String.format("￥%.1f", number));
			mBadge.setTextSize(10f);
			mBadge.show();

			mBadge.invalidate();
		}
	}

	/**
	 * Shows the name and price for the unit at position. With product units, it copies that unit's
	 * price, points and name onto mProduct, which the points button text and checkout read;
	 * without units, it uses mProduct's own fields. p_type 1 shows a yuan price; other types show
	 * points and, for a logged-in user, enable the redeem button only when the user's points cover
	 * the unit's.
	 */
	private void setPriceValue(int position) {
		String pu_price;
		String pu_point;
		String pu_name;

		if (mProduct.product_unit == null) {
			pu_price = mProduct.pu_price;
			pu_point = mProduct.pu_point;
			pu_name = mProduct.pu_name;
		} else {
			pu_price = mProduct.product_unit.get(position).pu_price;
			pu_point = mProduct.product_unit.get(position).pu_point;
			pu_name = mProduct.product_unit.get(position).pu_name;
			mProduct.pu_point = pu_point;
			mProduct.pu_price = pu_price;
			mProduct.pu_name = pu_name;
		}

		TextView idPrice = (TextView) mActivity.findViewById(R.id.idPrice);

		if (Integer.parseInt(mProduct.p_type) == 1) {
			idPrice.setText("￥" + pu_price);
		} else {
			idPrice.setText(pu_point + "积分");

			final TextView btnPlus = (TextView) mActivity.findViewById(R.id.btnPlus);
			btnPlus.setText("可用" + mProduct.pu_point + "积分");

			// E.g. user points 500 against an item needing 800 greys out and disables the button,
			// and 800 against 800 enables it. Empty or null point strings also disable it. For
			// logged-out users the button state is left untouched.
			if (Global.isLogined()) {
				if (mActivity.mUser.u_point != null) {
					if (pu_point.isEmpty() || mActivity.mUser.u_point.isEmpty()) {
						btnPlus.setBackgroundColor(getResources().getColor(R.color.grey_text_color));
						btnPlus.setEnabled(false);
					} else if (Double.parseDouble(mActivity.mUser.u_point) < Double.parseDouble(pu_point)) {
						btnPlus.setBackgroundColor(getResources().getColor(R.color.grey_text_color));
						btnPlus.setEnabled(false);
					} else {
						btnPlus.setBackgroundColor(getResources().getColor(R.color.button_default_color));
						btnPlus.setEnabled(true);
					}
				} else {
					btnPlus.setBackgroundColor(getResources().getColor(R.color.grey_text_color));
					btnPlus.setEnabled(false);
				}
			}
		}

		// The name line is the product name plus the unit name, separated by a space.
		TextView idProductName = (TextView) mActivity.findViewById(R.id.idProductName);
		idProductName.setText(mProduct.p_name + " " + pu_name);
	}





	/*************************************************** 輪播圖設置 ***************************************************/
	private void setViewPagerAdapter(final ViewPager viewPager, LinearLayout dotImageListLinearLayout) {
		// Builds the endless slider: one dot and one preloaded ImageView per image, a pager
		// adapter that maps any position to an image by modulo, and a listener that moves the
		// active dot and mSlideImage. Dots are appended to the row without clearing it first.
		final List<ImageView> dotImageList = new ArrayList<ImageView>();

		if (sliderImageList.size() > 1) { // Multiple images.
			for (int i = 0; i < sliderImageList.size(); i++) {
				ImageView dotImageView = new ImageView(mActivity);
				dotImageView.setAdjustViewBounds(true);

				LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dotImageView.setLayoutParams(dotLayoutParams);

				// The first dot starts active with no margin; the others get a 20 px left margin
				// as spacing.
				if (i == 0) {
					dotImageView.setImageResource(R.drawable.icon_common_dot_active);
					dotLayoutParams.setMargins(0, 0, 0, 0);
					dotImageList.add(dotImageView);
				} else {
					dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
					dotLayoutParams.setMargins(20, 0, 0, 0);
					dotImageList.add(dotImageView);
				}

				// These views are sized to the slider and kept in mSlideImageViewList as animation
				// sources; the pager displays its own views made in instantiateItem.
				ImageView imageView = new ImageView(mActivity);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(mActivity.mGWidth, mHeight);
				imageView.setLayoutParams(imageViewLayoutParams);

				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.logo_signup_signin)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				imageLoader.displayImage(sliderImageList.get(i),
						imageView,
						options);

				mSlideImageViewList.add(imageView);
			}
		}

		for (ImageView dotImageView : dotImageList) {
			dotImageListLinearLayout.addView(dotImageView);
		}

		// Local adapter holding its own reference to the same sliderImageList.
		class SimplePagerAdapter extends PagerAdapter {
			private List<String>	sliderImageList;

			public SimplePagerAdapter(List<String> sliderImageList) {
				this.sliderImageList = sliderImageList;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public int getCount() {
				// An effectively unbounded count lets the pager keep scrolling forward; positions
				// map back onto images by modulo.
				return Integer.MAX_VALUE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// With one image or none, the view is returned without being added to the
				// container.
				if (sliderImageList.size() > 1) {
					ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(imageViewLayoutParams);

					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.logo_signup_signin)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.build();
					// E.g. with 3 images, position 301 shows image 301 % 3 = 1.
					imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()),
							imageView,
							options);

					((ViewPager) container).addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
				}

				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		}

		viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				for (ImageView dotImageView : dotImageList) {
					dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
				}

				if (dotImageList.size() > 0) {
					// Activates the dot for the image index and points mSlideImage at the matching
					// preloaded view, so the basket animation uses the picture on screen.
					dotImageList.get(position % sliderImageList.size()).setImageResource(R.drawable.icon_common_dot_active);
					mSlideImage = mSlideImageViewList.get(position % sliderImageList.size());
				}

				mCurrentTopBannerItem = position % sliderImageList.size();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Starting at size*100, e.g. 300 for 3 images, lands on image 0 while leaving room to
		// swipe backwards.
		viewPager.setCurrentItem(sliderImageList.size() * 100);

		// A no-argument Handler runs handleMessage on the looper of the thread that creates it, so
		// the page change happens there and not on the sleeping thread; each message moves one
		// page forward.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		};

		// Advances the slider by one page every 5 seconds, until onDestroyView interrupts the
		// thread.
		mSliderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when an interrupt arrives during sleep, where the catch returns,
				// or when the flag is seen between sleeps.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(5 * 1000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mSliderThread.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null when the slider was never built, e.g. for a product with a single image.
		if (mSliderThread != null) {
			mSliderThread.interrupt();
		}
	}

	/************************************************************************************************
	 * 相関アイテムListViewのAdapter
	 ************************************************************************************************/
	public class ProductRelatedListAdapter extends BaseAdapter {
		/**
		 * Related products shown in the horizontal list; a null list is treated as empty by
		 * getCount.
		 */
		public ArrayList<Product>	mList;

		private Activity			activity;
		private ImageLoader			imageLoader	= ImageLoader.getInstance();
		private DisplayImageOptions	options		= new DisplayImageOptions.Builder()
																.showImageOnLoading(R.drawable.p_01)
																.cacheInMemory(true)
																.cacheOnDisk(true)
																.build();

		public ProductRelatedListAdapter(Activity context, ArrayList<Product> list) {
			super();
			mList = list;
			activity = context;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches row subviews in the row's tag so recycled rows skip findViewById.
		 */
		public class ContentViewHolder {
			public TextView		title;
			public TextView		price;
			public ImageView	image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its holder when given one; new rows are inflated and their
			// three views cached.
			View v = convertView;
			ContentViewHolder holder;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.home_filter_list_item_list_item, null);

				holder = new ContentViewHolder();
				holder.title = (TextView) v.findViewById(R.id.home_filter_list_item_list_item_product_name_textview);
				holder.image = (ImageView) v.findViewById(R.id.home_filter_list_item_list_item_product_imageview);
				holder.price = (TextView) v.findViewById(R.id.home_filter_list_item_list_item_product_price_textview);

				v.setTag(holder);
			} else
				holder = (ContentViewHolder) v.getTag();

			// Sets the title width to the float width returned for the image, so the name is
			// constrained to the image's width.
			float elementWidth = autoSizeOfImage(holder.image, 0.67f, 10);
			ViewGroup.LayoutParams layout_para = holder.title.getLayoutParams();
			layout_para.width = (int) elementWidth;
			holder.title.requestLayout();

			Product product = (Product) getItem(position);
			holder.title.setText(product.p_name);
			// The price text is the raw pu_price string followed by " yuan", e.g. 99.0 yuan.
			holder.price.setText(product.pu_price + " yuan");

			this.imageLoader.displayImage(product.p_smallimage, holder.image, options);

			return v;
		}
	}

	/************************************************************************************************
	 * 最新推荐ListViewのAdapter
	 ************************************************************************************************/
	public class ProductRecommendListAdapter extends BaseAdapter {
		/**
		 * Recommendation entries (user name, avatar, time, comment) shown in the vertical list; a
		 * null list counts as empty.
		 */
		public ArrayList<Recommend>	mList;

		private Activity			activity;
		private ImageLoader			imageLoader	= ImageLoader.getInstance();
		private DisplayImageOptions	options		= new DisplayImageOptions.Builder()
																.showImageOnLoading(R.drawable.p_01)
																.cacheInMemory(true)
																.cacheOnDisk(true)
																.build();

		public ProductRecommendListAdapter(Activity context, ArrayList<Recommend> list) {
			super();
			mList = list;
			activity = context;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ContentViewHolder {
			public TextView		userName;
			public ImageView	image;
			public TextView		date;
			public TextView		content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ContentViewHolder holder;

			// Same holder reuse as the related adapter, with four cached views.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.product_detail_recommend_list_item, null);

				holder = new ContentViewHolder();
				holder.userName = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_user_name_textview);
				holder.image = (ImageView) v.findViewById(R.id.product_detail_recommend_list_item_user_imageview);
				holder.date = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_date_textview);
				holder.content = (TextView) v.findViewById(R.id.product_detail_recommend_list_item_user_comment_textview);

				v.setTag(holder);
			} else
				holder = (ContentViewHolder) v.getTag();

			Recommend recommend = (Recommend) getItem(position);
			holder.userName.setText(recommend.user_name);

			this.imageLoader.displayImage(recommend.user_avatar, holder.image, options);

			// updatetime is parsed as a long and formatted by AppUtils.getDate; a null value
			// leaves the date blank, and a non-numeric one throws NumberFormatException.
			if (recommend.updatetime != null) {
				holder.date.setText(AppUtils.getDate(Long.parseLong(recommend.updatetime)));
			} else {
				holder.date.setText("");
			}

			holder.content.setText(recommend.comment);

			return v;
		}
	}
}
