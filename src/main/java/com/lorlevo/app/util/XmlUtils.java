/*
 * Turns XML strings returned by the server into Java values with Android's pull parser, walking
 * the event stream once per call. The typed parsers start a bean at an opening oneRow tag, fill it
 * from child tags by name via nextText, and add it to the list at the closing oneRow tag.
 * parseRecordAudioInfo and parsePictureInfo also check a code element and return only at a closing
 * data or info tag, giving null otherwise. parseEffectInfo and parseImageUrl return whatever was
 * gathered even after an error. The generic parse fills any class by reflection and throws
 * instead, and the one-argument parse flattens text-only elements into a map.
 */
package com.lorlevo.app.util;

import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.bean.PictureInfo;
import com.lorlevo.app.bean.RecordAudioInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {

	/**
	 * @Title parse
	 * @Description 解析服务器返回的xml
	 * @param xmlContent
	 * @return
	 */
	public static Map<String, String> parse(String xmlContent) {
		// Tag names are the keys, so a name seen twice keeps the last text: two id elements
		// holding 1 and 2 leave id=2. Null input throws inside the try and yields an empty map.
		Map<String, String> xmlMap = new HashMap<String, String>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = new ByteArrayInputStream(
					xmlContent.getBytes());
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				// nextText succeeds only on elements holding just text; on success the parser sits
				// on that element's end tag, which the next() below steps past.
				if (eventType == XmlPullParser.START_TAG) {
					String value;
					try {
						value = parser.nextText();
					} catch (Exception e) {
						e.printStackTrace();
						// 节点含子节点时，不前进，直接处理解析器当前所在的子节点
						eventType = parser.getEventType();
						continue;
					}
					if (value != null)
						xmlMap.put(nodeName, value);
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any parse error is swallowed, so a malformed document returns the entries gathered
			// up to that point.
			e.printStackTrace();
		}

		return xmlMap;

	}

	/**
	 * Returns a list only when the closing data tag is reached. A code other than 1, a malformed
	 * document, a bad integer field or a document without that closing tag all return null.
	 */
	public static List<RecordAudioInfo> parseRecordAudioInfo(String xmlContent) {
		List<RecordAudioInfo> _list = new ArrayList<RecordAudioInfo>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = new ByteArrayInputStream(
					xmlContent.getBytes());
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			RecordAudioInfo recordAudioInfo = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The code check runs wherever a code tag appears, before or after rows; e.g.
					// a code of 0 shows a short toast and returns null at once.
					if (nodeName.equals("code")) {
						if (!parser.nextText().equals("1")) {
							Toast.makeText(AppContext.context(), "获取数据失败",
									Toast.LENGTH_SHORT).show();
							return null;
						}
					}

					if (nodeName.equals("oneRow")) {
						recordAudioInfo = new RecordAudioInfo();
					}

					// Fields are read only between an opening and a closing oneRow; tags with
					// these names outside a row are ignored.
					if (recordAudioInfo != null) {
						if (nodeName.equals("rid")) {
							recordAudioInfo.setRid(parser.nextText());
						} else if (nodeName.equals("record_id")) {
							recordAudioInfo.setRecord_id(parser.nextText());
						} else if (nodeName.equals("r_record_id")) {
							recordAudioInfo.setR_record_id(parser.nextText());
						} else if (nodeName.equals("title")) {
							recordAudioInfo.setTitle(parser.nextText());
						} else if (nodeName.equals("nickname")) {
							recordAudioInfo.setNickname(parser.nextText());
						} else if (nodeName.equals("identity")) {
							// identity, seen_num, comments and likes use unguarded parseInt, so an
							// empty or non-numeric value throws, is caught by the outer handler,
							// and makes the whole call return null.
							recordAudioInfo.setIdentity(Integer.parseInt(parser
									.nextText()));
						} else if (nodeName.equals("identity_name")) {
							recordAudioInfo.setIdentity_name(parser.nextText());
						} else if (nodeName.equals("category")) {
							recordAudioInfo.setCategory(parser.nextText());
						} else if (nodeName.equals("image")) {
							recordAudioInfo.setImage(parser.nextText());
						} else if (nodeName.equals("audio")) {
							recordAudioInfo.setAudio(parser.nextText());
						} else if (nodeName.equals("updatetime")) {
							recordAudioInfo.setUpdatetime(parser.nextText());
						} else if (nodeName.equals("effect_file_1")) {
							recordAudioInfo.setEffect_file_1(parser.nextText());
						} else if (nodeName
								.equals("effect_file_1_start_timing")) {
							recordAudioInfo
									.setEffect_file_1_start_timing(parser
											.nextText());
						} else if (nodeName.equals("effect_file_2")) {
							recordAudioInfo.setEffect_file_2(parser.nextText());
						} else if (nodeName
								.equals("effect_file_2_start_timing")) {
							recordAudioInfo
									.setEffect_file_2_start_timing(parser
											.nextText());
						} else if (nodeName.equals("seen_num")) {
							recordAudioInfo.setSeen_num(Integer.parseInt(parser
									.nextText()));
						} else if (nodeName.equals("comments")) {
							recordAudioInfo.setComments(Integer.parseInt(parser
									.nextText()));
						} else if (nodeName.equals("likes")) {
							recordAudioInfo.setLikes(Integer.parseInt(parser
									.nextText()));
						} else if (nodeName.equals("is_like")) {
							recordAudioInfo.setIs_like(parser.nextText());
						} else if (nodeName.equals("record_favorite_time")) {
							recordAudioInfo.setRecord_favorite_time(parser
									.nextText());
						} else if (nodeName.equals("volume")) {
							// volume and duration are guarded: empty text leaves the field
							// untouched, and a bad number is logged and skipped without failing
							// the row.
							String v = parser.nextText();
							if (!StringUtils.isEmpty(v)) {
								try {
									recordAudioInfo.setVolume(Integer
											.parseInt(v));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (nodeName.equals("userid")) {
							recordAudioInfo.setUserid(parser.nextText());
						} else if (nodeName.equals("duration")) {
							String v = parser.nextText();
							if (!StringUtils.isEmpty(v)) {
								try {
									recordAudioInfo.setDuration(Integer
											.parseInt(v));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (nodeName.equals("seen_time")) {
							recordAudioInfo.setSeen_time(parser.nextText());
						} else if (nodeName.equals("auth_time")) {
							recordAudioInfo.setAuth_time(parser.nextText());
						} else if (nodeName.equals("sipid")) {
							recordAudioInfo.setSipid(parser.nextText());
						}

						else if (nodeName.equals("favorite_time")) {
							recordAudioInfo.setFavorite_time(parser.nextText());
						} else if (nodeName.equals("file")) {
							recordAudioInfo.setFile((parser.nextText()));
						} else if (nodeName.equals("file2")) {
							recordAudioInfo.setFile2((parser.nextText()));
						} else if (nodeName.equals("is_charge")) {
							recordAudioInfo.setIs_charge((parser.nextText()));
						} else if (nodeName.equals("is_public")) {
							recordAudioInfo.setIs_public((parser.nextText()));
						}
					}
					break;

				case XmlPullParser.END_TAG:
					// A row is added only at its closing tag, so a row still open when the data
					// end tag or an error is hit is dropped.
					if (nodeName.equals("oneRow")) {
						if (recordAudioInfo != null) {
							_list.add(recordAudioInfo);

							recordAudioInfo = null;
						}
					}

					// Returning here is the only way to get a non-null list, even an empty one.
					if (nodeName.equals("data")) {
						return _list;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Same scheme as parseRecordAudioInfo, with picture fields, and the list is returned at the
	 * closing info tag.
	 */
	public static List<PictureInfo> parsePictureInfo(String xmlContent) {
		List<PictureInfo> _list = new ArrayList<PictureInfo>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = new ByteArrayInputStream(
					xmlContent.getBytes());
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			PictureInfo pictureInfo = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("code")) {
						if (!parser.nextText().equals("1")) {
							Toast.makeText(AppContext.context(), "获取数据失败",
									Toast.LENGTH_SHORT).show();
							return null;
						}
					}

					if (nodeName.equals("oneRow")) {
						pictureInfo = new PictureInfo();
					}

					if (pictureInfo != null) {
						if (nodeName.equals("id")) {
							pictureInfo.setId(parser.nextText());
						} else if (nodeName.equals("member_id")) {
							pictureInfo.setMember_id(parser.nextText());
						} else if (nodeName.equals("file")) {
							pictureInfo.setFile(parser.nextText());
						} else if (nodeName.equals("property")) {
							pictureInfo.setProperty(parser.nextText());
						} else if (nodeName.equals("seq")) {
							// seq and status use unguarded parseInt, so a bad value makes the
							// whole call return null.
							pictureInfo.setSeq(Integer.parseInt(parser
									.nextText()));
						} else if (nodeName.equals("status")) {
							pictureInfo.setStatus(Integer.parseInt(parser
									.nextText()));
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						if (pictureInfo != null) {
							_list.add(pictureInfo);

							pictureInfo = null;
						}
					}

					if (nodeName.equals("info")) {
						return _list;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 
	 * @param xmlStr
	 *            要解析的xml字符串
	 * @param cls
	 *            列表元素的Class对象
	 * @param attrs
	 *            元素类的属性集合
	 * @param nodes
	 *            与属性对应的xml节点名
	 * @param listNode
	 *            每个元素对应的xml节点名
	 * @return
	 * 
	 */
	public static List<Object> parse(String xmlStr, Class<?> cls,
			List<String> attrs, List<String> nodes, String listNode) {
		// attrs and nodes are parallel lists: the field set for a tag is the entry in attrs at
		// that tag's index in nodes. For example, nodes [title, link] with attrs [name, url] sends
		// the link text into field url.
		Log.v("rss", "开始解析XML.");
		List<Object> list = new ArrayList<Object>();
		try {
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
			parser.setInput(inputStream,"UTF-8"); // 设置输入流 并指明编码方式

			Object news = null;

			// 产生第一个事件
			int eventType = parser.getEventType();

			// 只要不是文档结束事件
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 文档开始事件
					break;
				case XmlPullParser.START_TAG:// 开始元素事件

					if (listNode.equals(parser.getName())) {
						// cls.newInstance needs an accessible no-argument constructor; a failure
						// here surfaces as the RuntimeException thrown below.
						news = cls.newInstance();
					}

					// Every value is a String from nextText, so mapped fields must accept a
					// String. If a tag name is listed twice, indexOf picks the first match.
					if (news != null && nodes.contains(parser.getName())) {
						setFieldValue(news, attrs.get(nodes.indexOf(parser
								.getName())), parser.nextText());
					}

					break;
				case XmlPullParser.END_TAG:
					if (listNode.equals(parser.getName())) {
						// The object is added at the list element's end tag; tags outside a list
						// element find news null and are skipped.
						list.add(news);
						news = null;
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("rss", "解析XML异常：" + e.getMessage());
			// Unlike the typed parsers, failures here propagate as an unchecked exception, so
			// callers get either the finished list or an exception.
			throw new RuntimeException("解析XML异常：" + e.getMessage());
		}
		return list;
	}

	/**
	 * 给一个Object的属性赋值
	 * 
	 * @param news
	 *            被赋值的对象
	 * @param string
	 *            属性名
	 * @param value
	 *            值
	 */
	public static void setFieldValue(Object news, String string, Object value) {
		try {
			// getDeclaredField sees only fields declared on the runtime class itself, not
			// inherited ones; setAccessible lets private fields be set.
			Field f = news.getClass().getDeclaredField(string);
			f.setAccessible(true);
			f.set(news, value);
		} catch (Exception e) {
			// Any lookup or assignment error becomes a RuntimeException with no message or cause,
			// so the generic parse reports it with a null message.
			throw new RuntimeException();
		}

	}

	/**
	 * There is no code check and no early return. Rows are collected until the document ends, and
	 * after an error the rows completed so far are still returned.
	 */
	public static List<EffectInfo> parseEffectInfo(String xmlContent) {
		List<EffectInfo> _list = new ArrayList<EffectInfo>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = new ByteArrayInputStream(
					xmlContent.getBytes());
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			EffectInfo effectInfo = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if (nodeName.equals("oneRow")) {
						effectInfo = new EffectInfo();
					}

					if (effectInfo != null) {
						// effect_id, filename and desc fill the id, the file URL and the file name
						// respectively.
						if (nodeName.equals("effect_id")) {
							effectInfo.setId(parser.nextText());
						} else if (nodeName.equals("filename")) {
							effectInfo.setFileUrl(parser.nextText());
						} else if (nodeName.equals("desc")) {
							effectInfo.setFileName(parser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						if (effectInfo != null) {
							_list.add(effectInfo);

							effectInfo = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _list;

	}
	
	
	/**
	 * Collects one URL per row: the last filename text seen before each closing oneRow is added.
	 * filename tags are read anywhere, not only inside rows.
	 */
	public static List<String> parseImageUrl(String xmlContent) {
		List<String> _list = new ArrayList<String>();

		try {
			XmlPullParser parser = Xml.newPullParser();
			InputStream inStream = new ByteArrayInputStream(
					xmlContent.getBytes());
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			String url = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("filename")) {
						url = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						// url is cleared after each add, so a row without a filename adds nothing
						// rather than repeating the previous row's value.
						if (url != null) {
							_list.add(url);
							url = null;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Errors end parsing early, but the URLs gathered so far are still returned.
			e.printStackTrace();
		}

		return _list;

	}
	

}
