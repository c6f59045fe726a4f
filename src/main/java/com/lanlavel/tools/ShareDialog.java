/*
 * Shows a centered dialog whose grid lists share targets and sends the stored title, content and
 * site URL to the one tapped. The constructor keeps the text and the WindowManager; onCreate
 * registers the IWXAPI, sizes the window, fills shareInfos through getShareInfos and loadSysShare,
 * then binds ShareCustomAdapter to the grid. Each cell's click listener dispatches on the item's
 * share ID: two IDs send a webpage message through IWXAPI to different scenes, 1000 opens the SMS
 * composer, 999 launches one ACTION_SEND activity, and 1005 swaps the list for the remaining
 * system share apps. shareInfos is the state shared by all of these, and the adapter reads it on
 * every call.
 */
package com.lanlavel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.deskmate.R;
import com.lanlavel.models.ShareInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShareDialog extends Dialog {
	/**
	 * Used for resources, the package manager and starting activities; the SMS entry casts it to
	 * Activity, so that entry needs an Activity here.
	 */
	Context ctx;
	/**
	 * Only read in onCreate to get the display width.
	 */
	WindowManager wManager;
	ShareCustomAdapter adapter;
	/**
	 * Backing list for the adapter; the "more" entry replaces it with a new list, which the
	 * adapter sees because it reads this field each time.
	 */
	private List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
	View layout;
	/**
	 * Captured at construction; _content and _siteUrl are joined with no separator for the SMS and
	 * plain-text sends.
	 */
	String _title, _content, _siteUrl;
	/**
	 * Self-reference so the anonymous listeners can dismiss this dialog; inside the cancel
	 * listener the parameter of the same name shadows it.
	 */
	ShareDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any grid click, because IDs 1001 and 1003 call api.sendReq.
		api = WXAPIFactory.createWXAPI(ctx, APP_ID);
		api.registerApp(APP_ID);
		// 创建View对象
		LayoutInflater inflater = getLayoutInflater();
		final View root = inflater.inflate(R.layout.activity_share,
				(ViewGroup) findViewById(R.id.share_layout));
		setCanceledOnTouchOutside(true);
		// 设置样式为自己定义的Dialog
		this.setContentView(root);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		// 获取屏幕宽、高用
		Display d = wManager.getDefaultDisplay();// 废弃
		// p is the window's own attributes object; for a 1080 px wide display the width becomes
		// (int)(1080 * 0.85) = 918.
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		// Runs before the adapter is attached so the first getCount already sees the fixed
		// entries.
		getShareInfos();
		adapter = new ShareCustomAdapter(ctx);
		GridView shareGrid = (GridView) root.findViewById(R.id.shareview);
		LayoutInflater layoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = layoutInflater.inflate(R.layout.activity_share, null);
		shareGrid.setAdapter(adapter);

		Button cancleBtn = (Button) this.findViewById(R.id.share_btn_cancle);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Returning false leaves every key, including back, to the default handling, so back still
		// cancels the dialog.
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		// Cancelling by back or by touching outside ends in dismiss.
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	public ShareDialog(Context context, WindowManager wm,String title,String content,String siteUrl) {
		super(context, R.style.dialog);
		this.ctx = context;
		this.wManager = wm;
		_title=title;
		_content=content;
		_siteUrl=siteUrl;
		dialog=this;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Returns the activities that accept a text/plain ACTION_SEND in the default category; flags 0
	 * adds no further filter.
	 */
	public List<ResolveInfo> getShareApps(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager pManager = context.getPackageManager();
		return pManager.queryIntentActivities(intent, 0);
	}

	public void showWindow() {
	}

	/**
	 * ismain splits the system apps into two disjoint sets: true adds only the three package
	 * matches (two with bundled icons, one with its own), false adds everything else. Packages
	 * containing android.mms or tencent.mm are skipped in both, since fixed entries cover them.
	 * Every added entry gets ID 999 so a click launches it by component.
	 */
	public void loadSysShare(boolean ismain) {
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> resolveInfos = getShareApps(ctx);
		if (resolveInfos != null) {
			for (ResolveInfo resolveInfo : resolveInfos) {
				ShareInfo shareInfo = new ShareInfo();
				String shareName = resolveInfo.loadLabel(packageManager)
						.toString();
				shareInfo.setShareName(shareName);
				shareInfo.setLuanchName(resolveInfo.activityInfo.name);
				shareInfo.setPackName(resolveInfo.activityInfo.packageName);
				shareInfo.setShareId(999);
				// Matching is a case-insensitive substring test; an activity in that package whose
				// name contains qfilejumpactivity falls to the last branch, so it appears only in
				// the false list.
				if (shareInfo.getPackName().toLowerCase().indexOf("com.tencent.mobileqq") > -1
						&& shareInfo.getLuanchName().toLowerCase()
								.indexOf("qfilejumpactivity") <= -1) {
					if (ismain) {
						shareInfo
								.setAppIcon(ctx
										.getResources()
										.getDrawable(R.drawable.ic_share_qq_icon));
						shareInfos.add(shareInfo);
					}
				} else if (shareInfo.getPackName().toLowerCase()
						.indexOf("com.sina.weibo") > -1) {
					if (ismain) {
						shareInfo
								.setAppIcon(ctx
										.getResources()
										.getDrawable(R.drawable.ic_share_sina_icon));
						shareInfos.add(shareInfo);
					}
				} else if (shareInfo.getPackName().toLowerCase()
						.indexOf("renren.mobile.android") > -1) {
					if (ismain) {
						shareInfo.setAppIcon(resolveInfo
								.loadIcon(packageManager));
						shareInfos.add(shareInfo);
					}
				} else if (shareInfo.getPackName().toLowerCase()
						.indexOf("android.mms") > -1
						|| shareInfo.getPackName().toLowerCase()
								.indexOf("tencent.mm") > -1) {
					// SMS and WeChat have their own entries
				} else {
					if (!ismain) {
						shareInfo.setAppIcon(resolveInfo
								.loadIcon(packageManager));
						shareInfos.add(shareInfo);
					}
				}
			}
		}
	}

	/**
	 * Builds the main list in a fixed order: 1003, 1001, 1000, the ismain system apps, then 1005
	 * last. It appends without clearing, so it is meant to run once, from onCreate.
	 */
	public void getShareInfos() {
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setAppIcon(ctx.getResources().getDrawable(
				R.drawable.ic_share_weixin_icon));
		shareInfo.setShareId(1003);
		shareInfo.setShareName("微信好友");
		shareInfos.add(shareInfo);

		shareInfo = new ShareInfo();
		shareInfo.setAppIcon(ctx.getResources().getDrawable(
				R.drawable.ic_share_friends_icon));
		shareInfo.setShareId(1001);
		shareInfo.setShareName("微信朋友圈");
		shareInfos.add(shareInfo);

		shareInfo = new ShareInfo();
		shareInfo.setAppIcon(ctx.getResources().getDrawable(
				R.drawable.ic_share_sms));
		shareInfo.setShareId(1000);
		shareInfo.setShareName("短信");
		shareInfos.add(shareInfo);

		loadSysShare(true);

		shareInfo = new ShareInfo();
		shareInfo.setAppIcon(ctx.getResources().getDrawable(
				R.drawable.ic_share_more_icon));
		shareInfo.setShareId(1005);
		shareInfo.setShareName("更多分享");
		shareInfos.add(shareInfo);
	}

	private IWXAPI api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Prefixes the current time in milliseconds with type, for example "img" followed by the
	 * millis; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public class ShareCustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ShareCustomAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return shareInfos.size();
		}

		public Object getItem(int position) {
			return shareInfos.get(position);
		}

		public long getItemId(int position) {
			// Every item reports ID 0; clicks work from the ShareInfo itself, not from this ID.
			return 0;
		}

		/**
		 * Reuses convertView through the ViewHolder kept in its tag, but resets the click listener
		 * on every call, so a recycled cell acts on the item at its current position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.share_item, null);
				holder.shareIcon = ((ImageView) convertView
						.findViewById(R.id.share_icon));
				holder.shareTitle = ((TextView) convertView
						.findViewById(R.id.share_title));
				holder.id = position;
				holder.shareIcon.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShareInfo shareInfo = shareInfos.get(position);
			holder.shareIcon.setImageDrawable(shareInfo.getAppIcon());
			holder.shareTitle.setText(shareInfo.getShareName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 1001 and 1003 build the same webpage message with the bundled logo as
						// thumbnail; only the scene differs, timeline here and session below.
						if (shareInfo.getShareId() == 1001) {
							Bitmap bmp = BitmapFactory
							.decodeResource(ctx.getResources(),
									R.drawable.ic_logo_full);
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = _siteUrl;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = _title;
							msg.description = _content;
							msg.setThumbImage(bmp);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
						} else if (shareInfo.getShareId() == 1003) {
							Bitmap bmp = BitmapFactory
							.decodeResource(ctx.getResources(),
									R.drawable.ic_logo_full);
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = _siteUrl;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = _title;
							msg.description = _content;
							msg.setThumbImage(bmp);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("img");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						} else if (shareInfo.getShareId() == 1002
								|| shareInfo.getShareId() == 1004) {

						} else if (shareInfo.getShareId() == 1005) {
							// A fresh list filled with the non-main system apps replaces the
							// current one; the check below keeps the dialog open so the user can
							// pick from it.
							shareInfos = new ArrayList<ShareInfo>();
							loadSysShare(false);
							adapter.notifyDataSetChanged();
						} else if (shareInfo.getShareId() == 1000) {
							// smsto: carries no number; the body is content followed by the URL,
							// and request code 1002 comes back to the Activity's onActivityResult.
							Uri smsToUri = Uri.parse("smsto:");
							Intent sendIntent = new Intent(Intent.ACTION_VIEW,
									smsToUri);
							sendIntent.putExtra("sms_body", _content
									+ _siteUrl);
							sendIntent.setType("vnd.android-dir/mms-sms");
							((Activity) ctx).startActivityForResult(sendIntent,
									1002);
						} else if (shareInfo.getShareId() == 999) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							// Package and activity name were stored by loadSysShare, so the intent
							// goes straight to that activity without a chooser.
							ComponentName comp = new ComponentName(shareInfo.getPackName(), shareInfo.getLuanchName());
							intent.setComponent(comp);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, _title);
							intent.putExtra(Intent.EXTRA_TEXT, _content + _siteUrl);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							ctx.startActivity(intent);
						}

						// Every entry but 1005 closes the dialog after its action.
						if (shareInfo.getShareId() != 1005) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						// Any exception thrown while building or starting a share skips the
						// dismiss, so the dialog stays open with this toast.
						Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a cell's icon and title views so getView avoids repeated findViewById.
	 */
	static class ViewHolder {
		public TextView shareTitle;
		public ImageView shareIcon;
		public int id;
	}
}
