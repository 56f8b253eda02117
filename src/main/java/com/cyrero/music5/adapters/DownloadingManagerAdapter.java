/*
 * Binds each in-progress download to a row showing its cover, names and a status area chosen by
 * mStatus. The status area is a pause icon, a waiting icon, or a round progress bar with
 * downloaded and total megabytes. Every row's delete button shares the one listener set through
 * setOnClickLinsiner and carries its DownloadTask as tag. The listener therefore gets the task
 * from the clicked view instead of a position.
 */
package com.cyrero.music5.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.music5.R;
import com.cyrero.music5.util.RoundProgressBar;
import com.bumptech.glide.Glide;
import com.ralsadex.mie.downloader.DownloadTask;
import com.ralsadex.mie.downloader.MusicDownloader;

import java.text.DecimalFormat;

public class DownloadingManagerAdapter extends AbstractAdapter<DownloadTask>{
	private View.OnClickListener mOnClickListener;
	public void setOnClickLinsiner(View.OnClickListener onClickLinsiner) {
		this.mOnClickListener = onClickLinsiner;
	}
	public DownloadingManagerAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and reused, with their ViewHolder kept in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dowanloading, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.artist = (TextView) convertView.findViewById(R.id.item_artist_downloading);
			viewHolder.album = (TextView) convertView.findViewById(R.id.item_album_downloading);
			viewHolder.count = (TextView) convertView.findViewById(R.id.item_count_downloading);
			viewHolder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.progressbar_downloading);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_delete);
			viewHolder.status = (ImageView) convertView.findViewById(R.id.item_image_downloading_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// getItem must give a task for every position; the status checks below read its fields
		// without a null check.
		final DownloadTask downloadingMusicBean = getItem(position);
		// Tag and listener are set on every bind, so a recycled button always refers to the task
		// now shown in its row.
		viewHolder.delete.setTag(downloadingMusicBean);
		// A status other than stopped, waiting, downloading, URL refused or paused matches no
		// branch below. The recycled row then keeps the status views of its previous task.
		viewHolder.delete.setOnClickListener(mOnClickListener);
		
		// Paused
		if(downloadingMusicBean.mStatus == MusicDownloader.STATUS_PAUSED
				|| downloadingMusicBean.mStatus == MusicDownloader.STATUS_STOPPED){
			
			// Paused and stopped tasks look the same: the pause icon replaces the progress bar and
			// the count shows the pause text.
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setImageResource(R.drawable.picto_pause_download_off);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.count.setText(R.string.pause_alarm);
		}
		
		// Waiting
		if(downloadingMusicBean.mStatus == MusicDownloader.STATUS_WAITING
				|| downloadingMusicBean.mStatus == MusicDownloader.STATUS_URL_REFUSED){
			// URL refused shows as waiting; progress is zeroed so a reused bar does not show stale
			// progress when it appears again.
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setImageResource(R.drawable.picto_waiting_download_off);
			viewHolder.progressBar.setProgress(0);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.count.setText(R.string.watting_alarm);
		}
		
		// Downloading
		if(downloadingMusicBean.mStatus == MusicDownloader.STATUS_DOWNLOADING){
			// Only this branch makes the count view visible; the other branches change its text
			// but not its visibility.
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.count.setVisibility(View.VISIBLE);
			DecimalFormat df= new DecimalFormat("######0.0");
			double downLength = (double) downloadingMusicBean.mFileDownloadedSize;
			double toatalLength = (double) downloadingMusicBean.mFileTotalSize;
			// Both sizes go from bytes to megabytes with one decimal; 3,145,728 of 10,485,760
			// bytes reads 3.0M/10.0M.
			viewHolder.count.setText(df.format(downLength / 1024.0 / 1024.0)+"M/"+String.valueOf(df.format(toatalLength / 1024.0 / 1024.0)+"M"));
			// The bar counts in bytes, with the total size as its maximum and the downloaded size
			// as progress.
			viewHolder.progressBar.setMax((int) downloadingMusicBean.mFileTotalSize);
			viewHolder.progressBar.setProgress((int) downloadingMusicBean.mFileDownloadedSize);
		}
		// The cover loads for every status, with the default artist image until it arrives.
		Glide.with(mContext).load(downloadingMusicBean.album_logo).placeholder(R.drawable.default_artist).into(viewHolder.image);
		
		viewHolder.name.setText(downloadingMusicBean.song_name);
		viewHolder.album.setText(downloadingMusicBean.album_name);
		viewHolder.artist.setText(downloadingMusicBean.artist_name);
		return convertView;
	}

	static class ViewHolder {
		ImageView image = null;
		ImageView status = null;
		TextView name = null;
		TextView artist = null;
		TextView album = null;
		TextView count = null;
		ImageView delete = null;
		RoundProgressBar progressBar = null;
	}
}
