/*
 * A serializable video entry that combines the clip itself (video URL, image, title, duration)
 * with uploader data (member_id, nickname) and the viewer's state (is_like, favorite time).
 * isCharge reduces is_charge to a boolean: only the exact string "Y" counts, so "y", "N" or null
 * all give false. Setters exist only for comments, likes, is_like, video_favorite_time,
 * video_nums, is_public and is_charge, the values that can change after loading; the rest are
 * read-only.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {

	private int comments;
	private String video_id;
	private String is_charge;
	private String image;
	private String file;
	/** URL of the video itself (uploaded as part "video"); file is the uploader's head image. */
	private String video;
	private String title;
	private int duration;
	private String seen_num;
	private String nickname;
	private int likes;
	private String is_like;
	private String video_favorite_time;
	private String member_id;
	private int video_nums;
	private String profit;
	private String is_good;
	private String is_public;
	private String updatetime;
	private int status;

	public boolean isCharge() { return "Y".equals(is_charge); }

	public int getComments() { return comments; }
	public void setComments(int comments) { this.comments = comments; }
	public String getVideo_id() { return video_id; }
	public String getIs_charge() { return is_charge; }
	public void setIs_charge(String is_charge) { this.is_charge = is_charge; }
	public String getImage() { return image; }
	public String getFile() { return file; }
	public String getVideo() { return video; }
	public String getTitle() { return title; }
	public int getDuration() { return duration; }
	public String getSeen_num() { return seen_num; }
	public String getNickname() { return nickname; }
	public int getLikes() { return likes; }
	public void setLikes(int likes) { this.likes = likes; }
	public String getIs_like() { return is_like; }
	public void setIs_like(String is_like) { this.is_like = is_like; }
	public String getVideo_favorite_time() { return video_favorite_time; }
	public void setVideo_favorite_time(String video_favorite_time) { this.video_favorite_time = video_favorite_time; }
	public String getMember_id() { return member_id; }
	public int getVideo_nums() { return video_nums; }
	public void setVideo_nums(int video_nums) { this.video_nums = video_nums; }
	public String getProfit() { return profit; }
	public String getIs_good() { return is_good; }
	public String getIs_public() { return is_public; }
	public void setIs_public(String is_public) { this.is_public = is_public; }
	public String getUpdatetime() { return updatetime; }
	public int getStatus() { return status; }
}
