/*
 * Fills a list row for each finished download with its cover, song, artist and album names, and
 * the downloaded size in megabytes. Rows show either a per-row menu button or a selection
 * checkbox, depending on DownloadedManagerFragment's static batch-mode flag and each task's
 * isInSelectedMode. One click listener serves every menu button, whose tag carries the row
 * position. A CheckBoxListener hears selection changes by position.
 */
package com.cyrero.music5.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.fragments.concrete.DownloadedManagerFragment;
import com.bumptech.glide.Glide;
import com.ralsadex.mie.downloader.DownloadTask;

import java.text.DecimalFormat;

public class DownloadedManagerAdapter extends AbstractAdapter<DownloadTask> {
	/**
	 * Attached to a menu button only when its row is inflated, so it must be set before the list
	 * first draws rows.
	 */
	private View.OnClickListener mOnClickListener;
	/**
	 * Called from checkbox clicks in batch mode; it must be set before batch mode is shown.
	 */
	private CheckBoxListener mCheckBoxListener;
	public void setOnClickLinsiner(View.OnClickListener onClickLinsiner) {
		this.mOnClickListener = onClickLinsiner;
	}
	public void setOnChangeLinsiner(CheckBoxListener onChangeLinsiner) {
		this.mCheckBoxListener = onChangeLinsiner;
	}
	public DownloadedManagerAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and reused, with their ViewHolder kept in the view's tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dowanloaded, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_image_downloaded);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_name_downloaded);
			viewHolder.artist = (TextView) convertView
					.findViewById(R.id.item_artist_downloaded);
			viewHolder.album = (TextView) convertView
					.findViewById(R.id.item_album_downloaded);
			viewHolder.size = (TextView) convertView
					.findViewById(R.id.item_length);
			viewHolder.more = (ImageView) convertView
					.findViewById(R.id.downloaded_more);
			viewHolder.status = (CheckBox) convertView
					.findViewById(R.id.item_status);
			viewHolder.more.setOnClickListener(mOnClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Reset because a recycled row may still show the previous task's check.
		viewHolder.status.setChecked(false);
		// Sizes print with at least one integer digit and one decimal, using the default locale's
		// separator.
		DecimalFormat df = new DecimalFormat("######0.0");
		viewHolder.more.setTag(position);
		final DownloadTask downloadingMusicBean = getItem(position);
		if (downloadingMusicBean != null) {
			if (DownloadedManagerFragment.isInALLBatchOperationMode) {
				if (downloadingMusicBean.isInSelectedMode) {
					viewHolder.more.setVisibility(View.GONE);
					viewHolder.status.setVisibility(View.VISIBLE);
					viewHolder.status.setChecked(true);
					Glide.with(mContext).load(downloadingMusicBean.album_logo)
							.placeholder(R.drawable.default_cover_list)
							.into(viewHolder.image);
				} else {
					viewHolder.more.setVisibility(View.GONE);
					viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setChecked(false);
					Glide.with(mContext).load(downloadingMusicBean.album_logo)
							.placeholder(R.drawable.default_cover_list)
							.into(viewHolder.image);
				}
				final ViewHolder holder = viewHolder;
				// A CheckBox toggles before its click listener runs, so isChecked already gives
				// the new state passed on with the position.
				viewHolder.status.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						mCheckBoxListener.onStatusChange(position,holder.status.isChecked());
					}
					
				});
			} else {
				Glide.with(mContext).load(downloadingMusicBean.album_logo)
						.placeholder(R.drawable.default_cover_list)
						.into(viewHolder.image);
				viewHolder.more.setVisibility(View.VISIBLE);
				viewHolder.status.setVisibility(View.GONE);
			}

			viewHolder.name.setText(downloadingMusicBean.song_name);
			viewHolder.artist.setText(downloadingMusicBean.artist_name);
			viewHolder.album.setText(downloadingMusicBean.album_name);
			// Bytes are divided by 1024 twice; 5,767,168 bytes prints as 5.5M.
			viewHolder.size.setText(String.valueOf(df
					.format((double) downloadingMusicBean.mFileDownloadedSize
							/ 1024.0 / 1024.0)
					+ "M"));
		}
		return convertView;
	}

	public interface CheckBoxListener {
		public abstract void onStatusChange(int position, boolean isChecked);
	}

	static class ViewHolder {
		ImageView image = null;
		TextView name = null;
		TextView artist = null;
		TextView album = null;
		ImageView more = null;
		CheckBox status = null;
		TextView size = null;
	}
}
