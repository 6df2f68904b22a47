/*
 * Shows the saved accounts as rows and runs a two-step delete. In edit mode the first delete icon
 * marks one account and clears the mark on the others, which reveals a confirm button and a cancel
 * icon for that row. The confirm button removes the account through AccountMoreUtils and from the
 * list passed in, which is shared and changed in place. It opens the login screen when the removed
 * account was logged in or was the only one. setAccOnline flags exactly one position as logged in.
 * Each change ends with notifyDataSetChanged so the rows rebind.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.AccountManage;
import com.dalridor.R;
import com.dalridor.UserLogin;
import com.dalridor.base.db.bean.AccountLists;
import com.dalridor.utils.AccountMoreUtils;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private List<AccountLists> accountList;
	private LayoutInflater inflater;
	private DisplayMetrics dm;
	private Context mContext;
	private AccountManage accManager;
	private boolean isEdit = false;// 是否是编辑状态
	/**
	 * Self-reference so the anonymous listeners can notify this adapter, since inside them "this"
	 * is the listener.
	 */
	private AccountAdapter accAdapter;

	public AccountAdapter(Context mContext, List<AccountLists> userLists,
			DisplayMetrics dm, AccountManage mAact) {
		accAdapter = this;
		this.accountList = userLists;
		inflater = LayoutInflater.from(mContext);
		this.dm = dm;
		this.mContext = mContext;
		this.accManager  = mAact;
	}

	@Override
	public int getCount() {
		return accountList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// holder里保存各个条目控件的状态
		ViewHolder holder = null;
		if (convertView == null) {
			// Rows are one third of the screen width tall, e.g. 1080 px wide gives 360 px rows;
			// this is applied only when a row is inflated.
			int height = dm.widthPixels / 3;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, height);
			convertView = inflater.inflate(R.layout.login, null);
			convertView.setLayoutParams(param);
			holder = new ViewHolder();
			holder.delete = (ImageView) convertView.findViewById(R.id.image1);
			// These two listeners are attached once per inflated row and read the account from the
			// view tag, which is reset on every bind, so after recycling they act on the row's
			// current account.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountLists account = (AccountLists) v.getTag();
					checkdelete(account);
					accAdapter.notifyDataSetChanged();
				}
			});
			holder.deleteon = (ImageView) convertView.findViewById(R.id.image3);
			holder.deleteon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountLists account = (AccountLists) v.getTag();
					// Cancelling clears the mark only on this account, which hides its confirm
					// button on the next bind.
					account.setIsdeletetype(false);
					accAdapter.notifyDataSetChanged();
				}

			});
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.deleteButton);
			holder.relative1 = (RelativeLayout) convertView.findViewById(R.id.relative1);
			holder.login_iv_userhead = (ImageView) convertView.findViewById(R.id.login_iv_userhead);
			holder.login_iv_choice = (ImageView) convertView.findViewById(R.id.login_iv_choice);
			holder.name = (TextView) convertView.findViewById(R.id.login_tv_1_1);
			holder.email = (TextView) convertView.findViewById(R.id.login_tv_2_1);
			holder.mobile = (TextView) convertView.findViewById(R.id.login_tv_3_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Edit-mode visibility is applied on every bind, so a recycled row follows the mode now
		// set.
		if (isEdit) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
			holder.deleteon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}
		AccountLists account = accountList.get(position);
		holder.delete.setTag(account);
		holder.deleteon.setTag(account);
		// This check runs after the edit-mode block and sets deleteon and deleteButton again, so
		// it decides their final visibility.
		if (account.isIsdeletetype()) {
			holder.deleteon.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.login_iv_userhead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		if(account.isLogin()){
			holder.login_iv_choice.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the space of the tick, so rows line up whether or
			// not the account is logged in.
			holder.login_iv_choice.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(account.getUsername());
		holder.email.setText(account.getEmail());
		holder.mobile.setText(account.getMobile());
		// Set on every bind, not once per row, because it captures position; a recycled row must
		// delete the position it now shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAccount(position);
				accAdapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView delete;
		ImageView deleteon;
		Button deleteButton;
		RelativeLayout relative1;
		ImageView login_iv_userhead;
		ImageView login_iv_choice;
		TextView name;
		TextView email;
		TextView mobile;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Leaves the marked flag on acc and on any account with an equal uid, so one marked account
	 * shows a confirm button at a time.
	 */
	public void checkdelete(AccountLists acc) {
		acc.setIsdeletetype(true);// 选中是谁，谁为TRUE
		/*
		 * 将其他账号置为false
		 */
		for (AccountLists userlist : accountList) {
			if (userlist.getUid() != acc.getUid()) {
				userlist.setIsdeletetype(false);
			}
		}
	}
	/**
	 * Both branches remove the account from storage and from the list; the first also opens
	 * UserLogin. The size test happens before removal, so deleting the last account (size 1)
	 * empties the list and goes to login. With three accounts, deleting one that is not logged in
	 * leaves two and stays here.
	 */
	public void deleteAccount(int position){
		if(accountList.get(position).isLogin()||accountList.size()<2){
			AccountMoreUtils.removeAccount(mContext.getApplicationContext(), accountList.get(position));
			accountList.remove(position);
			accAdapter.notifyDataSetChanged();
			accManager.startActivity(new Intent(mContext,UserLogin.class));
		}else{
			AccountMoreUtils.removeAccount(mContext.getApplicationContext(), accountList.get(position));
			accountList.remove(position);
			accAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Any position outside the list sets every account to logged out.
	 */
	public void setAccOnline(int position){
		for(int i = 0;i<accountList.size();i++){
			if(i==position){
				accountList.get(i).setLogin(true);
			}else{
				accountList.get(i).setLogin(false);
			}
		}
		accAdapter.notifyDataSetChanged();
	}
}
