/*
 * Shows the signed-in user's list of cared-about people in a pull-to-refresh list that always has
 * at least five rows, with empty rows as quick-add placeholders. onCreate fills listItem with five
 * loading rows and attaches MyAdapter, while GetDataTask asks the server for the real entries.
 * When the server answers, the callback refills that same list and notifies the adapter. Tapping
 * or long-pressing a row goes through changeValue, whose text dialog creates, renames or deletes
 * an entry on the server. Each success callback then edits the row at its position in listItem and
 * redraws the list.
 */
package com.lanlavel.deskmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.core.UserHandler;
import com.lanlavel.library.exception.HttpException;
import com.lanlavel.library.http.RequestCallBack;
import com.lanlavel.library.http.ResponseInfo;
import com.lanlavel.models.DeskCarersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.models.ResultData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class UserMyCaresActivity extends BaseActionBarActivity {

	PullToRefreshListView mPullRefreshListView;
	ArrayList<DeskCarersInfo> listItem = new ArrayList<DeskCarersInfo>();
	int starId = 0;
	MyAdapter adapter = null;
	String searchtype = "";
	private PullToRefreshBase.Mode curMode = PullToRefreshBase.Mode.PULL_FROM_END;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mycares);
		this.setTitle("我关心的人");
		// A shared uid of 0 means nobody is signed in, so the login screen is opened and this one
		// finished.
		if (this.getshareUid() == 0) {
			Intent intent = new Intent(UserMyCaresActivity.this,
					UserLoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		deskApp.getMyschoolsInfos().clear();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_mycares);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				curMode = refreshView.getCurrentMode();
				GetDataTask();
			}
		});

		// With the mode DISABLED no pull gesture can fire the refresh listener, so the list loads
		// only through the GetDataTask call below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		GetDataTask();
		listItem = getData();
		adapter = new MyAdapter(this);

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
	}

	/**
	 * Builds five state-0 rows labelled as loading, with zero counts, so the list has visible
	 * slots before the server replies.
	 */
	private ArrayList<DeskCarersInfo> getData() {
		ArrayList<DeskCarersInfo> items = new ArrayList<DeskCarersInfo>();
		for (int i = 0; i < 5; i++) {
			DeskCarersInfo item = new DeskCarersInfo();
			item.setCareName("加载中...");
			item.setFadeCount(0l);
			item.setState(0);
			item.setFadeNewCount(0l);
			items.add(item);
		}
		return items;
	}

	/**
	 * Sends one request for the user's cares. Only a reply whose state is 1 changes the list; any
	 * other state leaves the current rows and any open progress dialog as they are.
	 */
	private void GetDataTask() {

		RequestCallBack<ResultData> cb = new RequestCallBack<ResultData>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(HttpException error, String msg,
					ResponseInfo<ResultData> responseInfo) {
				ResultData result = responseInfo.result;
				int state = result.getState();
				if (state == 1) {
					// For a state-1 reply, msg is cast to the list of entries.
					ArrayList<DeskCarersInfo> arr = (ArrayList<DeskCarersInfo>) result.getMsg();
					closeDialog();
					try {
						listItem.clear();
						listItem.addAll(arr);
						// Pad the list to five slots with quick-add placeholders
						for (int i = 0; i < (5 - arr.size()); i++) {
							DeskCarersInfo item = new DeskCarersInfo();
							item.setCareName("点击快速新增");
							item.setFadeCount(null);
							item.setState(0);
							item.setFadeNewCount(null);
							listItem.add(item);
						}

						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					} catch (Exception e) {
						// A failure while refilling the list shows its message in the title bar
						// instead of crashing.
						UserMyCaresActivity.this.setTitle(e.getMessage());
					}
				}
			}
		};
		
		UserHandler.getMyCares(cb);
		
	}

	/**
	 * Reads the activity's listItem directly, so any change to that list shows after
	 * notifyDataSetChanged. getItem and getItemId return fixed values, so rows are reached only by
	 * position through listItem.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mycare_item, null);
				holder.mycareBtn = (Button) convertView
						.findViewById(R.id.user_care_name);
				holder.mycareNotice = (TextView) convertView
						.findViewById(R.id.user_care_fade);
				holder.mycareFadeAll = (TextView) convertView
						.findViewById(R.id.user_care_fade_all);
				// Set only when the view is first inflated; a recycled view keeps the position it
				// was created for.
				holder.id = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DeskCarersInfo carersInfo = listItem.get(position);
			holder.mycareBtn.setEnabled(true);

			// Rows are recycled, so the total badge is hidden here first. Only a state-1 row with
			// a count above 0 turns it back on.
			if (carersInfo.getFadeCount() == null
					|| carersInfo.getFadeCount() < 1) {
				holder.mycareFadeAll.setVisibility(View.GONE);
			}
			if (carersInfo.getState().equals(1)) {
				holder.mycareBtn.setText((position + 1) + ":"
						+ carersInfo.getCareName());
				if (carersInfo.getFadeCount() != null
						&& carersInfo.getFadeCount() > 0) {
					holder.mycareFadeAll.setVisibility(View.VISIBLE);
					holder.mycareFadeAll
							.setText(carersInfo.getFadeCount().toString());
				}
			} else {
				if (carersInfo.getCareName().length() > 0) {
					SpannableString sps = new SpannableString((position + 1) + ":"
							+ carersInfo.getCareName());
					// For position 0 and "点击快速新增", the text is "1:点击快速新增", 8 characters long.
					// Offsets 2 to 8 then cover exactly the six-character name, which is grayed
					// and shrunk to 80%.
					sps.setSpan(new ForegroundColorSpan(
							UserMyCaresActivity.this.getResources().getColor(R.color.gray)), 2, 8,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sps.setSpan(new RelativeSizeSpan(0.8f), 2, 8,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.mycareBtn.setText(sps);
				} else {
					holder.mycareBtn.setText((position + 1) + ":");
				}
			}

			// The "+N" notice appears only on a filled (state 1) row with a nonzero new count, for
			// example "+3". Otherwise it is hidden so recycled views lose an old value.
			if (carersInfo.getFadeNewCount() != null
					&& carersInfo.getFadeNewCount() != 0
					&& carersInfo.getState().equals(1)) {
				holder.mycareNotice
						.setText("+" + carersInfo.getFadeNewCount());
				holder.mycareNotice.setVisibility(View.VISIBLE);
			} else {
				holder.mycareNotice.setVisibility(View.GONE);
			}

			holder.mycareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A filled row clears its new count locally, then opens SecretsActivity with
					// the row's secret ids, care id and a title holding the name. A placeholder
					// row opens the edit dialog instead.
					if (carersInfo.getState() == 1) {
						carersInfo.setFadeNewCount(0l);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(UserMyCaresActivity.this, SecretsActivity.class);
						intent.putExtra("sercetids", carersInfo.getFadeSids());
						intent.putExtra("myschooltype", "mycares");
						intent.putExtra("schoolinfo", new DeskMyschoolsInfo());
						intent.putExtra("myschoolid", "-1");
						intent.putExtra("careid", carersInfo.getId());
						intent.putExtra("title", "关心「" + carersInfo.getCareName()
								+ "」");
						startActivity(intent);
					} else {
						changeValue(carersInfo, position);
					}

				}
			});

			// A long press on any row opens the edit dialog, which is how filled rows get renamed
			// or deleted.
			holder.mycareBtn
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							changeValue(carersInfo, position);
							return true;
						}
					});

			return convertView;
		}

	}

	static class ViewHolder {
		public Button mycareBtn;
		public TextView mycareNotice;
		public TextView mycareFadeAll;
		public int id;
	}

	/**
	 * Opens a text dialog for the row at position. On confirm it picks one of three server calls,
	 * and each callback updates the row at that same index.
	 */
	public void changeValue(final DeskCarersInfo carersInfo, final int position) {

		String caryName = "";
		// Only a filled row prefills its current name, so placeholder text such as "点击快速新增" never
		// appears in the editor.
		if (carersInfo.getState() != null && carersInfo.getState() != 0) {
			caryName = carersInfo.getCareName();
		}

		alertDialog(
				"请输入您关心的人姓名,我们一起找寻同桌的TA",
				true,
				caryName,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final String text = dialogTools.myAlertDialog.editText
								.getText().toString().trim();
						// The row's name before editing decides which action follows.
						final String oldvalue = carersInfo.getCareName();
						// A placeholder slot confirmed without a name stays a placeholder.
						if (MyStringUtil.isEmpty(text) && (carersInfo.getState() == null || carersInfo.getState() == 0))
							return;

						// 如果原来没值，就更新
						// 原来有值，就需要确认更新
						if ((MyStringUtil.isEmpty(oldvalue) && MyStringUtil
								.isNotEmpty(text))
								|| carersInfo.getState() == null
								|| carersInfo.getState() == 0) {
							// Create branch: a placeholder row with non-empty text, or a row with
							// no old name. For example, typing "A" on a "点击快速新增" row calls
							// createCare("A").
							openDialog("", "提交中...");

							RequestCallBack<ResultData> cb = new RequestCallBack<ResultData>() {
								@Override
								public void onComplete(HttpException error,
										String msg,
										ResponseInfo<ResultData> responseInfo) {
									closeDialog();
									ResultData result = responseInfo.result;
									int rtn = result.getState();
									if (rtn == 1) {
										// Re-reads the row by index, so the update lands on
										// whatever entry now sits at position.
										DeskCarersInfo carersInfo = listItem.get(position);
										carersInfo.setCareName(text);
										carersInfo.setState(1);
										carersInfo.setFadeCount(0l);
										carersInfo.setFadeNewCount(0l);
										// msg carries the new server id as a Double, which is
										// truncated to long and stored as the row id.
										double rid = (Double) result.getMsg();
										carersInfo.setId((long) rid);
										Toast.makeText(
												UserMyCaresActivity.this,
												"试试长按,可编辑删除", Toast.LENGTH_SHORT).show();
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(
												UserMyCaresActivity.this,
												"操作失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							};
							
							UserHandler.createCare(text, cb);
							
						} else if (MyStringUtil.isNotEmpty(oldvalue)
								&& MyStringUtil.isNotEmpty(text)
								&& !text.equalsIgnoreCase(oldvalue)) {
							alertDialog("修改「" + oldvalue + "」为「" + text + "」?",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											openDialog("", "提交中...");

											RequestCallBack<ResultData> cb = new RequestCallBack<ResultData>() {
												@Override
												public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
													closeDialog();
													ResultData result = responseInfo.result;
													int rtn = result.getState();
													if (rtn == 1) {
														DeskCarersInfo carersInfo = listItem.get(position);
														carersInfo.setCareName(text);
														carersInfo.setState(1);
														carersInfo.setFadeCount(0l);
														carersInfo.setFadeNewCount(0l);
														adapter.notifyDataSetChanged();
													} else {
														Toast.makeText(
																UserMyCaresActivity.this,
																"操作失败",
																Toast.LENGTH_SHORT).show();
													}
												}
											};
											
											// Uses the id of the row captured when the dialog
											// opened.
											UserHandler.updateCare(text, carersInfo.getId(), cb);
											
										}
									}, null);
						} else if (MyStringUtil.isNotEmpty(oldvalue)
								&& MyStringUtil.isEmpty(text)) {
							alertDialog("确认删除「" + oldvalue + "」?",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											
											openDialog("", "提交中...");

											RequestCallBack<ResultData> cb = new RequestCallBack<ResultData>() {
												@Override
												public void onComplete(HttpException error, String msg, ResponseInfo<ResultData> responseInfo) {
													closeDialog();
													ResultData result = responseInfo.result;
													int rtn = result.getState();
													if (rtn == 1) {
														// A deleted entry becomes a placeholder again in
														// place, so the number of rows stays the same.
														DeskCarersInfo carersInfo = listItem.get(position);
														carersInfo.setFadeCount(0l);
														carersInfo.setFadeNewCount(0l);
														carersInfo.setState(0);
														carersInfo.setCareName("点击快速新增");
														adapter.notifyDataSetChanged();
													} else {
														Toast.makeText(UserMyCaresActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
													}
												}
											};
											
											UserHandler.deleteCare(carersInfo.getId(), cb);
										}
									}, null);
						}

					}
				}, null);

	}

	/**
	 * Turns off the base activity's menu for this screen.
	 */
	@Override
	public boolean getIsShowMenu() {
		return false;
	}

}
