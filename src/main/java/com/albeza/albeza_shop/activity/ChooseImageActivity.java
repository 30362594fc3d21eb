/*
 * Lets the user pick an image for one numbered item, either from the app's own camera screen, from
 * the gallery, or, for items 9, 10 and 11, from a card scanner, and returns the saved image path
 * to the caller. eventOnClick reads the launch extras and either jumps straight to the camera
 * (isFailed) or wires the buttons, which first pass through a runtime permission check.
 * onActivityResult saves the returned image under the albeza folder as itemId.jpg and keeps it in
 * imgFile. A bank card scan with a recognised card is also posted to a remote recognition service,
 * and the activity finishes only once that call answers.
 */
package com.albeza.albeza_shop.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeza.albeza_shop.R;
import com.albeza.albeza_shop.application.BaseActivity;
import com.albeza.albeza_shop.model.LFBankCardResult;
import com.albeza.albeza_shop.utils.ApiUtil;
import com.albeza.albeza_shop.utils.BitmapUtils;
import com.albeza.albeza_shop.utils.CheckPermissionUtil;
import com.albeza.albeza_shop.utils.OkHttpClientManager;
import com.albeza.shop_library.log.LogUtils;
import com.albeza.shop_library.utils.ABFileUtil;
import com.albeza.shop_library.utils.Bimp;
import com.albeza.shop_library.view.TitleBar;
import com.google.gson.Gson;
import com.linkface.bankcard.BankCardActivity;
import com.linkface.idcard.IDCardActivity;
import com.linkface.idcard.IDCardRecognizer;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.idcard.IDCard;
import com.linkface.utils.LFIntentTransportData;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Buttons open the camera or gallery; launch extras decide which mode runs and which placeholder
 * image is shown.
 */
public class ChooseImageActivity extends BaseActivity implements
		View.OnClickListener {
	/** 标题控件 */
	private TitleBar titleBar;
	private Button cameraBtn;
	private Button ablumBtn;
	private ImageView imageView;
	private TextView nameTv;
	private TextView remarkTv;
	private Intent intent;
	private String filepath;
	private int defaultPic;
	private String itemName;
	/** 显示说明 */
	private String remark;
	private File fileCamera;
	private int itemId;
	/**
	 * Parallel to paiXu: the placeholder at index i belongs to the item id at paiXu[i], so both
	 * arrays must keep the same length and order.
	 */
	private int[] defaultImage = { R.drawable.sfzzm, R.drawable.sfzfm,
			R.drawable.scsfz, R.drawable.yhkzm, R.drawable.yyzz,
			R.drawable.mtz, R.drawable.dnz, R.drawable.icon_auth_shoushi0 };
	/**
	 * Item ids in the same order as defaultImage; getDefaultPic searches this array to find the
	 * matching placeholder.
	 */
	private int[] paiXu = { 9, 10, 8, 11, 12, 13, 14, 16 };
	/** 拍照 */
	private final int PHOTO_PZ = 10;
	/** 相册 */
	private final int PHOTO_XC = 20;
	/** 是否是身份证、银行卡识别 */
	private boolean isCheck;
	private Intent scanIntent;
	private int scanRectOffset = 0;

	/**
	 * Decoded scan image, recycled once it has been written to imgFile.
	 */
	private Bitmap bitmap = null;
	/** 是否需要重新拍照 */
	private boolean isFailed;
	/** 图片 */
	File imgFile = null;
	/**
	 * Card number from the recognition service; it is put in the result only when isCheck is set.
	 */
	private String bankNo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choose_image;
	}

	@Override
	protected void initView() {
		// 初始化titlebar
		titleBar = (TitleBar) getViewById(R.id.title_bar);
		cameraBtn = (Button) getViewById(R.id.btn_into_camera);
		ablumBtn = (Button) getViewById(R.id.btn_into_album);
		imageView = (ImageView) getViewById(R.id.iv_photo);
		nameTv = (TextView) getViewById(R.id.tv_item_name);
		remarkTv = (TextView) getViewById(R.id.tv_item_remark);
	}

	@Override
	protected void eventOnClick() {
		// Extras are read here and not in initView, so the views from initView must already exist
		// when this runs.
		intent = getIntent();
		/** 只有拍照 */
		if ("1".equals(intent.getStringExtra("photo"))) {
			ablumBtn.setVisibility(View.INVISIBLE);
			ablumBtn.setEnabled(false);
		}
		// 获取图片路径
		filepath = intent.getStringExtra("filePath");
		// Reads the same itemId extra as below; it is used only to choose the placeholder when no
		// filePath was passed.
		defaultPic = intent.getIntExtra("itemId", 0);
		itemName = intent.getStringExtra("itemName");
		remark = intent.getStringExtra("remark");
		if (!TextUtils.isEmpty(itemName)) {

			nameTv.setText(itemName);
		}

		// An existing image is shown as a 100 by 100 compressed preview; otherwise the item's
		// placeholder is shown.
		if (filepath != null) {
			// 显示图片
			imageView
					.setImageBitmap(Bimp.compressBitmap(filepath, 100, 100));
		} else {
			imageView.setImageResource(getDefaultPic(defaultPic));
		}
		// 获取模块id
		itemId = intent.getIntExtra("itemId", 0);
		// 拍照图片文件夹
		fileCamera = new File(ABFileUtil.SD_CARD_PATH, getPhotoPath());
		// The folder must exist before any picked or scanned image is written into it.
		if (!fileCamera.exists()) {
			fileCamera.mkdirs();
		}
		// 是否需要调用拍照识别功能
		isCheck = intent.getBooleanExtra("isCheck", false);
		isFailed = intent.getBooleanExtra("isFailed", false);
		// Retake mode opens the camera at once and returns before any click listener is set, so
		// the buttons stay inactive.
		if (isFailed) {
			bundle = new Bundle();
			bundle.putInt("itemId", itemId);
			goActivityForResult(CameraActivity.class, bundle, PHOTO_PZ);
		} else {
			// 是否需要调用拍照识别功能
			if (isCheck) {
				// Only these three ids have a scanner; for other ids isCheck has no effect here.
				if (itemId == 9 || itemId == 10 || itemId == 11) {
					sacnCard();
				}
			}
			if (!TextUtils.isEmpty(remark)) {
				remarkTv.setText(remark);
			}
			titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			cameraBtn.setOnClickListener(this);
			ablumBtn.setOnClickListener(this);
		}
	}

	/**
	 * Linear search of paiXu; for example, item 11 sits at index 3 and gets defaultImage[3], while
	 * an unknown id such as 15 falls back to defaultImage[0].
	 */
	private int getDefaultPic(int itemId) {
		int len = paiXu.length;
		for (int i = 0; i < len; i++) {
			if (itemId == paiXu[i]) {
				return defaultImage[i];
			}
		}
		return defaultImage[0];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_into_camera:
			// 100 and 101 only choose the action in the permission callback; they are not the
			// request codes sent to the camera or gallery.
			setPermission(100);
			break;
		case R.id.btn_into_album:
			setPermission(101);
			break;
		}
	}

	// 拍照图片文件夹
	private String getPhotoPath() {
		return "albeza";
	}

	/**
	 * Same folder setup as in eventOnClick, returning the folder.
	 */
	private File initFileCamera() {
		// 拍照图片文件夹
		fileCamera = new File(ABFileUtil.SD_CARD_PATH, getPhotoPath());
		if (!fileCamera.exists()) {
			fileCamera.mkdirs();
		}
		return fileCamera;

	}

	/**
	 * All three are asked for together, whether the user chose the camera or the gallery.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };

	/**
	 * 检查权限
	 */
	private void setPermission(final int requestCode) {
		try {
			// 检测动态权限
			CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
				@Override
				public void onSuccess() {
					switch (requestCode) {
					case 100:
						// 拍照
						bundle = new Bundle();
						bundle.putInt("itemId", itemId);
						goActivityForResult(CameraActivity.class, bundle,
								PHOTO_PZ);
						break;
					case 101:
						// 相册
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, PHOTO_XC);
						break;
					}
				}

				@Override
				public void onFailure() {
					// On denial the activity stays open so the user can try again.
					showToast("获取权限失败!");
				}
			};
			View v = findViewById(R.id.sgv_into_photos);
			CheckPermissionUtil.checkPermission(ChooseImageActivity.this,
					PERMISSIONS, v, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent means the user left the camera, gallery or scanner without an answer,
		// so this screen closes with no result.
		if (data == null) {
			// When no data Intent comes back, the activity closes without setting a result. The
			// RESULT_CANCELED test is already covered by the RESULT_OK test.
			if (resultCode == Activity.RESULT_CANCELED || Activity.RESULT_OK != resultCode) {
				finish();
			}
		} else {
			// The codes 1, 2 and 3 below come from the card scanner: 1 is success, 2 is camera
			// unavailable or denied, and 3 is SDK initialisation failure.
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmapCamera = null;
				switch (requestCode) {
				case PHOTO_PZ:
					// The camera screen has already saved the file, so its path is passed straight
					// back to the caller.
					filepath = data.getStringExtra("filePath");
					intent = new Intent();
					intent.putExtra("filePath", filepath);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case PHOTO_XC:
					Uri uri = data.getData();
					// 图片的名字
					if (TextUtils.isEmpty(String.valueOf(itemId))) {
						imgFile = new File(fileCamera, new Date().getTime()
								+ ".jpg");
					} else {
						// String.valueOf of an int is never empty, so the image is named after the
						// item. For example, item 9 becomes albeza/9.jpg, and a later pick for the
						// same item overwrites it.
						imgFile = new File(fileCamera, itemId + ".jpg");
						// Copies the picked content Uri into imgFile; a null bitmap means the copy
						// failed, and clearing imgFile then keeps the final block from returning a
						// path.
						bitmapCamera = BitmapUtils.createBitmap(
								ChooseImageActivity.this, uri, imgFile);
						if (bitmapCamera == null) {
							imgFile = null;
						}
					}
					if (bitmapCamera != null && !bitmapCamera.isRecycled()) {
						bitmapCamera.recycle();
					}
					break;

				}

			} else if (resultCode == 1) {
				// 100 is the request code of both ID card scans, front and back.
				if (requestCode == 100) {
					bitmap = null;
					try {
						// 在最后可以获取扫描信息
						IDCard idcard = (IDCard) getReturnResult("com.linkface.card.scanResult"); // 扫描的身份信息
						byte[] retBytes = (byte[]) getReturnResult("com.linkface.card.rectifiedImage"); // 传递回来的Byte[]
						// 转换为Bitmap
						if (retBytes != null) {
							this.bitmap = BitmapUtils.byteToBitmap(retBytes);
							// 图片的名字
							if (TextUtils.isEmpty(String.valueOf(itemId))) {
								imgFile = new File(fileCamera, new Date()
										.getTime() + ".jpg");
							} else {
								imgFile = new File(fileCamera, itemId + ".jpg");
							}
							// The scanner's rectified image is written as JPEG at quality 90 over
							// any earlier file for this item.
							FileOutputStream fos = new FileOutputStream(
									imgFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
										fos);
								fos.flush();
							} finally {
								fos.close();
							}
							if (this.bitmap != null
									&& !this.bitmap.isRecycled()) {
								this.bitmap.recycle();
							}

						}
						// A missing card result only shows a toast; the saved image is still
						// returned below.
						if (idcard == null) {
							showToast("身份证识别结果出现异常");
						}
					} catch (Exception e) {
						// Any failure while decoding or writing clears imgFile so no broken path
						// is returned.
						e.printStackTrace();
						imgFile = null;
					}
				}
				// 101 is the request code of the bank card scan.
				if (requestCode == 101) {
					BankCard bankcard = (BankCard) getReturnResult("com.linkface.card.scanResult"); // 扫描的银行卡信息
					byte[] retBytes = (byte[]) getReturnResult("com.linkface.card.rectifiedImage"); // 传递回来的Byte[]
																									// 转换为Bitmap
					if (retBytes != null) {
						bitmap = BitmapUtils.byteToBitmap(retBytes);
						// 图片的名字
						if (TextUtils.isEmpty(String.valueOf(itemId))) {
							imgFile = new File(fileCamera, new Date().getTime()
									+ ".jpg");
						} else {
							imgFile = new File(fileCamera, itemId + ".jpg");
						}

						try {
							FileOutputStream fos = new FileOutputStream(imgFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
								fos.flush();
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							imgFile = null;
						} finally {
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
					// With a card result, the return skips the final finish; lfParseBankCard sets
					// the result and finishes when the network call answers.
					if (bankcard == null) {
						showToast("银行卡识别结果出现异常");
					} else {
						lfParseBankCard(bankcard.getCardResult());
						return;
					}
				}
			} else if (resultCode == 2) {
				showToast("摄像头不可用，或用户拒绝授权使用");
			} else if (resultCode == 3) {
				showToast("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
			}
			// Reached for gallery picks and ID card scans, and for bank card scans whose card
			// result is missing; imgFile set means an image was saved.
			if (data != null && imgFile != null) {
				// 返回地址
				LogUtils.d("路径 : onResponse = "
						+ data.getStringExtra("filePath"));
				intent = new Intent();
				if (isCheck) {
					intent.putExtra("bankNo", bankNo);
				}
				filepath = imgFile.getPath();
				intent.putExtra("filePath", filepath);
				intent.putExtra("itemId", itemId);
				setResult(Activity.RESULT_OK, intent);
			}
			// The activity closes after every non-null result, whether or not a path was returned.
			finish();
		}
	}

	/**
	 * Takes a value from the scanner's shared transport store and removes it, so stale data cannot
	 * be read by a later scan.
	 */
	private Object getReturnResult(String key) {
		Object ret = LFIntentTransportData.getInstance().getData((key));
		LFIntentTransportData.getInstance().removeData(key);

		return ret;
	}

	/**
	 * 扫描身份证或银行卡
	 */
	public void sacnCard() {
		// 9 scans the ID card front and 10 the back, both with request code 100; 11 scans a bank
		// card with request code 101.
		if (itemId == 9 || itemId == 10) {
			scanIntent = new Intent(this, IDCardActivity.class);
			switch (itemId) {
			case 9:
				toScanIdCardFront();
				break;
			case 10:
				toScanIdCardBack();
				break;
			}
		} else if (itemId == 11) {
			toScanBankCard();
		}
	}

	/**
	 * 扫描身份证的正面
	 */
	private void toScanIdCardFront() {
		Intent intent = getScanIdCardIntent(IDCardRecognizer.Mode.FRONT,
				"请将身份证正面放入扫描框内");
		startActivityForResult(intent, 100);
	}

	/**
	 * 扫描身份证的背面
	 */
	private void toScanIdCardBack() {
		Intent intent = getScanIdCardIntent(IDCardRecognizer.Mode.BACK,
				"请将身份证反面放入扫描框内");
		startActivityForResult(intent, 100);
	}

	/**
	 * 扫描银行卡
	 */
	private void toScanBankCard() {
		Intent intent = getScanIdCardIntent("请将银行卡放入扫描框内");
		startActivityForResult(intent, 101);
	}

	/**
	 * Builds the bank card scanner Intent, portrait mode, asking for the rectified image that
	 * onActivityResult reads from the transport store.
	 */
	private Intent getScanIdCardIntent(String string) {
		Intent intent = new Intent(this, BankCardActivity.class);
		// 标题栏返回按钮图标
		intent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
		// 标题
		intent.putExtra("com.linkface.card.title", "请扫描银行卡");
		// 银行卡标题栏右侧竖向按钮图标
		intent.putExtra("com.linkface.card.title.right.to.vertical",
				R.drawable.icon_scan_bank_switch_to_vertical);
		// 银行卡标题栏右侧横向按钮图标
		intent.putExtra("com.linkface.card.title.right.to.horizontal",
				R.drawable.icon_scan_bank_switch_to_horizontical);
		intent.putExtra("com.linkface.card.guideColor",
				Color.parseColor("#78FFFFFF"));
		// 设置是否返回识别结果地图片
		intent.putExtra("com.linkface.card.rectifiedImage", true);
		// 设置是否返回原图
		intent.putExtra("com.linkface.card.image", true);
		// 设置竖屏识别和横屏识别（1表示：竖屏识别，0表示：横屏识别）
		intent.putExtra("com.linkface.card.orientation", 1);
		// 自定义底部扫描提示文字
		intent.putExtra("com.linkface.card.scanTips", string);
		// 是否显示扫描线
		intent.putExtra("com.linkface.card.scan.line.status", true);
		return intent;
	}

	/**
	 * Builds the ID card scanner Intent for the given side, with the same image and layout options
	 * as the bank card version.
	 */
	private Intent getScanIdCardIntent(IDCardRecognizer.Mode mode, String string) {
		Intent intent = new Intent(this, IDCardActivity.class);
		// 标题栏返回按钮图标
		intent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
		// 身份证识别类型， 正面或反面
		intent.putExtra("com.linkface.idcard.recognizeMode", mode);
		// 自定义底部扫描提示文字
		intent.putExtra("com.linkface.card.scanTips", string);

		// 标题
		intent.putExtra("com.linkface.card.title", "请扫描身份证");

		// 设置竖屏识别和横屏识别（1表示：竖屏识别，0表示：横屏识别）
		intent.putExtra("com.linkface.card.orientation", 1);

		// 设置是否返回识别结果地图片
		intent.putExtra("com.linkface.card.rectifiedImage", true);
		// 设置是否返回原图
		intent.putExtra("com.linkface.card.image", true);

		intent.putExtra("com.linkface.card.scan.line.status", true);

		// 设置扫描框边界颜色
		intent.putExtra("com.linkface.card.guideColor",
				Color.parseColor("#78FFFFFF"));
		return intent;
	}

	/**
	 * Returns null when data is null or holds no array under name.
	 */
	private byte[] getImageByteByIntent(Intent data, String name) {
		byte[] imgbyte = null;
		if (data != null) {
			imgbyte = data.getByteArrayExtra(name);
		}
		return imgbyte;
	}

	/**
	 * Posts the scanner's card result bytes to the recognition service; the progress dialog stays
	 * up until the async callback answers.
	 */
	public void lfParseBankCard(byte[] bts) {
		showProgressDialog();
		try {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("api_id", "YOUR_API_ID");
			headerParams.put("api_secret", "YOUR_API_SECRET");

			OkHttpClientManager.postAsyn(ApiUtil.linkface_url, null, null,
					bts, headerParams,
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							dismissProgressDialog();
							showToast(getString(R.string.network_err));
						}

						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							LFBankCardResult msg;
							try {
								Gson gson = new Gson();
								msg = gson.fromJson(response,
										LFBankCardResult.class);
								// The status test ignores case, so "ok" and "OK" both count as
								// success.
								if("OK".equals(msg.getStatus().toUpperCase())){
									bankNo = msg.getNum_item().getDigit_content();
									// imgFile is still the image saved in onActivityResult; if
									// saving failed, the activity finishes without a result even
									// on success.
									if(imgFile!=null){
										intent = new Intent();
										if (isCheck) {
											intent.putExtra("bankNo", bankNo);
										}
										filepath = imgFile.getPath();
										intent.putExtra("filePath", filepath);
										intent.putExtra("itemId", itemId);
										setResult(Activity.RESULT_OK, intent);
									}
									finish();
								}else{
									showToast("识别银行卡失败");
									bankNo = "";
								}
							} catch (Exception e) {
								e.printStackTrace();
								bankNo = "";
							}
						}
					}, ApiUtil.linkface_url);
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
