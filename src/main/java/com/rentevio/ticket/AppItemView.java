/*
 * One list row that shows an Application: its name, a developer label, three counters with icons,
 * and an avatar. Child views are looked up in onFinishInflate, so the view must be inflated from a
 * layout before any setter runs. initWithApp fills every field and tags the view with the
 * Application. The avatar starts as a bundled default bitmap and is replaced when ImageHandler
 * delivers a downloaded one through onTaskUpdate, with this view as the listener.
 */
package com.rentevio.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevio.ticket.util.AsyncTaskListener;
import com.rentevio.ticket.util.ImageHandler;
import com.rentevio.xoa.model.Application;

public class AppItemView extends RelativeLayout implements AsyncTaskListener<Bitmap>{
	private TextView app_name;
	private TextView developer;
	private TextView user_count;
	private TextView status_count;
	private TextView liker_count;
	private ImageView app_avatar;
	private ImageView user_icon;
	private ImageView status_icon;
	private ImageView liker_icon;
	private Context context;

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}



	public AppItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AppItemView(Context context) {
		super(context);
		init(context);
	}

	public AppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	
	/**
	 * Only keeps the context, which is needed later for string resources and for ImageHandler
	 * calls.
	 */
	private void init(Context ctx) {
		this.context = ctx;
	}


	@Override
	protected void onFinishInflate() {
		app_name = (TextView) findViewById(R.id.name);
		developer = (TextView) findViewById(R.id.developer);
		
		user_count = (TextView) findViewById(R.id.user_count);
		status_count = (TextView) findViewById(R.id.status_count);
		liker_count = (TextView) findViewById(R.id.liker_count);
		
		app_avatar = (ImageView) findViewById(R.id.avatar);
		// Every row starts with the default avatar, so rows whose URL setAppAvatar skips still
		// show an image.
		app_avatar.setImageBitmap(ImageHandler.loadImageById(context, R.drawable.xoa_application_default));
		
		user_icon = (ImageView) findViewById(R.id.user_icon);
		status_icon = (ImageView) findViewById(R.id.status_icon);
		liker_icon = (ImageView) findViewById(R.id.liker_icon);
	}

	/**
	 * Asks the parent for a state array with one more slot than the caller requested.
	 */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		return super.onCreateDrawableState(extraSpace + 1);
	}


	/**
	 * Null URLs and URLs containing "default" start no download and leave the current bitmap; any
	 * other URL loads asynchronously, and the result arrives in onTaskUpdate.
	 */
	public final void setAppAvatar(String image_url) {
		if (image_url != null && !image_url.contains("default"))
			ImageHandler.loadImage(context, image_url, this);
	}


	public final void setAppName(String name) {
		SpannableString spa = new SpannableString(name);
		app_name.setText(spa, TextView.BufferType.SPANNABLE);
	}

	public void setDeveloper(String developer) {
		String tips = String.format(context.getResources().getString(R.string.developer_label), developer);
		this.developer.setText(tips);
	}

	/**
	 * A count of zero or below hides both the number and its icon, so 0 gives GONE and 12 shows
	 * "12"; setting the state both ways each time keeps a reused row from showing an older count.
	 */
	public void setUserCount(int user_count){
		if(user_count > 0){
			this.user_count.setText(String.valueOf(user_count));
			this.user_count.setVisibility(View.VISIBLE);
			user_icon.setVisibility(View.VISIBLE);
		}else{
			this.user_count.setVisibility(View.GONE);
			user_icon.setVisibility(View.GONE);
		}
	}

	
	public void setStatusCount(int status_count){
		if(status_count > 0){
			this.status_count.setText(String.valueOf(status_count));
			this.status_count.setVisibility(View.VISIBLE);
			status_icon.setVisibility(View.VISIBLE);
		}else{
			this.status_count.setVisibility(View.GONE);
			status_icon.setVisibility(View.GONE);
		}
	}
	
	public void setLikerCount(int liker_count){
		if(liker_count > 0){
			this.liker_count.setText(String.valueOf(liker_count));
			this.liker_count.setVisibility(View.VISIBLE);
			liker_icon.setVisibility(View.VISIBLE);
		}else{
			this.liker_count.setVisibility(View.GONE);
			liker_icon.setVisibility(View.GONE);
		}
	}
	
	public void initWithApp(Application app){
		// AppsContainer.onItemClick reads this tag back from the clicked row and acts only when it
		// is an Application.
		setTag(app);
		setAppName(app.getName());
		setDeveloper(app.getDeveloperScreenName());
		setUserCount(app.getConsumersCount());
		setStatusCount(app.getStatusesCount());
		setLikerCount(app.getLikersCount());
		setAppAvatar(app.getProfileImageUrl());
	}



	/**
	 * Receives the bitmap for the avatar request started in setAppAvatar; taskType is not checked.
	 */
	@Override
	public void onTaskUpdate(int taskType, Bitmap result) {
		app_avatar.setImageBitmap(result);
	}



	@Override
	public void onTaskFinish(int taskType, int resultCode) {
				
	}
}
