/*
 * Sends bulletin-board, feedback and blacklist requests to the server and turns each reply into an
 * HttpResult for the calling screen. Every public method follows the same path. It fills a TreeMap
 * with "src"=android and the call's own fields, usually including a method name, and posts it
 * through ProtocolClient; only the photo variant of post uses postWithFile. It then parses the
 * JSON text with a ParseJsonData routine chosen per call and stores the parsed data and, where the
 * call decides it, a status. Last, it hands the result and the caller's class name to
 * HttpErrorUtil.callbackError before returning it. The class keeps no state between calls, so its
 * methods can be called in any order.
 */
package com.lanravio.business;

import android.content.Context;

import com.lanravio.business.json.ParseJsonData;
import com.lanravio.models.Comment;
import com.lanravio.models.ResponseData;
import com.lanravio.models.Say;
import com.lanravio.models.SayDetail;
import com.lanravio.net.FormFile;
import com.lanravio.net.HttpErrorUtil;
import com.lanravio.net.HttpResult;
import com.lanravio.net.ProtocolClient;
import com.lanravio.utils.XLog;

import java.util.List;
import java.util.TreeMap;

/**
 * 说吧逻辑
 * 
 */
public class SayBarLogic {
	/**
	 * Log tag
	 */
	public static final String TAG = "SayBarLogic";

	/**
	 * 说吧 发吧
	 * 
	 * @param starid
	 *            整数 明星id
	 * @param content
	 *            字符串 说吧内容
	 * @param category
	 *            字符串 说吧分类
	 * @param share
	 *            整数 是否分享
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult post(String starid, String content, String category,
			String share, final String className, Context mContext) {

		// All values are Strings, and the TreeMap keeps its entries in key order, so the form
		// fields iterate alphabetically whatever order they are put in below.
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		params.put("method", "bbs.post");
		params.put("src", "android");
		params.put("category", category);
		params.put("starid", starid);
		params.put("content", content);
		params.put("share", share);
		XLog.i("post--->starid:"+starid);

		// Starts as null so the catch block can swap in its own object; by the return statement it
		// always holds a non-null HttpResult.
		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			// If ProtocolClient returns null, getJson throws and the catch below replaces the
			// result, so the method never returns null.
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			// The raw reply is logged before parsing, so a parse failure can be compared with the
			// text actually received.
			XLog.i("SayBarLogicjson:"+json);
			// An empty reply skips parsing entirely, leaving data unset and the status as
			// ProtocolClient left it.
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData.parseCommonResponse(json);
				// A null ResponseData likewise leaves the status untouched; only a parsed reply
				// decides success here.
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					// Server code 0 is the only success value; any other code, e.g. 1 or -1, marks
					// the result failed, and the ResponseData stays attached either way.
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The fresh result carries no data, so status false and the printed stack trace are
			// the only trace of the exception.
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		// Runs on both the success and the failure path, after the status is final.
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/**
	 * 说吧 发吧（带照片）
	 * 
	 * @param mFormFiles
	 *            照片
	 * @param starid
	 *            整数 明星id
	 * @param content
	 *            字符串 说吧内容
	 * @param category
	 *            字符串 说吧分类
	 * @param share
	 *            整数 是否分享
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult post(FormFile[] mFormFiles,String starid, String content, String category,
			String share, final String className, Context mContext) {

		// Builds exactly the same fields as the text-only post; only the transport call below
		// differs.
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		params.put("method", "bbs.post");
		params.put("src", "android");
		params.put("category", category);
		params.put("starid", starid);
		params.put("content", content);
		params.put("share", share);
		XLog.i("post--->starid:"+starid);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			// postWithFile sends mFormFiles together with the same form fields; the reply handling
			// after it matches the text-only post.
			mHttpResult = ProtocolClient.postWithFile(mContext, params,mFormFiles);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 说吧 评论
	 * 
	 * @param tid
	 *            整数 主题id
	 * @param content
	 *            字符串 评论内容
	 * @param share
	 *            整数 是否分享
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult comment(String tid,  String content,
			String share, final String className, Context mContext) {

		// tid picks the thread being answered; success is judged by ResponseData code 0, exactly
		// as in post.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.comment");
		params.put("src", "android");
		params.put("tid", tid);
		params.put("content", content);
		params.put("share", share);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 反馈意见
	 * 
	 * @param content
	 *            字符串 反馈内容
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult feedback(String content,
			 final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		// Uses the account.feedback method rather than a bbs one, sends no thread or star id, and
		// shares the common-response handling.
		params.put("method", "account.feedback");
		params.put("src", "android");
		params.put("content", content);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	
	/**
	 * 查看说吧详情和评论列表(第1页)
	 * 
	 * @param tid 说吧Id
	 * @param className 调用的Activity类名
	 * @param mContext Activity上下文
	 * 
	 * @return 返回SayDetail对象
	 */
	public static HttpResult view(String tid, final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.view_new");
		params.put("src", "android");
		params.put("tid", tid);
		// The first page is fixed at start 0 with 20 entries; viewComment calls the same
		// bbs.view_new method with a caller-supplied start for later pages.
		params.put("limit", "20");
		params.put("start", "0");

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				// Success here needs only a non-null SayDetail, with no server code checked; a
				// null SayDetail on a non-empty reply marks the result failed.
				SayDetail sayDetail = ParseJsonData
						.parseSayDetail(json,mContext);
				if (sayDetail != null) {
					mHttpResult.setData(sayDetail);
					mHttpResult.setStatus(true);
				} else
					mHttpResult.setStatus(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 查看说吧评论列表(第n页)
	 * 
	 * @param tid 说吧Id
	 * @param nextStart 开始索引
	 * @param className 调用的Activity类名
	 * @param mContext Activity上下文
	 * 
	 * @return 返回List<Comment>对象
	 */
	public static HttpResult viewComment(String tid,  int nextStart,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.view_new");
		params.put("src", "android");
		params.put("tid", tid);
		params.put("limit", "20");
		// nextStart becomes text, e.g. 20 becomes "20"; after view's first page (start 0, limit
		// 20), the next call would pass 20.
		params.put("start", nextStart + "");
		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			if (!"".equals(json)) {
				// The same reply format as view is parsed here for its comment list only, and
				// parseComments also receives the Context.
				List<Comment> comments = ParseJsonData
						.parseComments(json,mContext);
				// With no else branch, a null list leaves the status as ProtocolClient set it
				// instead of forcing it to false.
				if (comments != null) {
					mHttpResult.setData(comments);
					mHttpResult.setStatus(true);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取说吧列表
	 * @param source 来源
	 * @param starid 整数 明星Id
	 * @param uid 登录用户Id
	 * @param limit 每页数量
	 * @param start 起始索引 （start从0开始）
	 * @param orderby 排序方式
	 * @param category 说吧分类
	 * @param className 调用的Activity类名
	 * @param mContext Activity上下文
	 * 
	 * @return 返回List<Say>对象
	 */
	public static HttpResult getList(int source, String starid, String uid,
			int limit, int start, String orderby, String category
			,final String className,Context mContext) {

		
		// limit and start are sent for every source; the remaining fields depend on source.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("src", "android");
		params.put("limit", limit + "");
		params.put("start", start + "");
		// 117: 说吧列表 105: 我的收藏 106/116: 用户的说吧
		if (source == 117) {
			// Only this branch sends starid, orderby and category; for the other sources those
			// arguments are ignored.
			params.put("method", "bbs.getList");
			params.put("starid", starid);
			params.put("orderby", orderby);
			params.put("category", category);

		} else if (source == 105) {
			// The favourites call sends no user id, so uid is ignored for source 105.
			params.put("method", "bbs.getFav");

		} else if (source == 106
				|| source == 116) {
			// Example: source 116, uid "42", limit 10, start 0 sends method bbs.getMyList, uid 42,
			// limit 10, start 0 and src android.
			params.put("method", "bbs.getMyList");
			params.put("uid", uid);
		}

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				
				List<Say> says = ParseJsonData.parseSayList(
						json,mContext);
				// An empty but non-null list still counts as success here, unlike getCategoryList;
				// a null list leaves the status as ProtocolClient set it.
				if (says != null) {
					mHttpResult.setData(says);
					mHttpResult.setStatus(true);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取分类列表
	 * 
	 * @param starid 明星Id
	 * @param limit 每页数量
	 * @param start 起始索引
	 * @param orderby 排序方式
	 * @param category 说吧分类
	 * @param className 调用的Activity类名
	 * @param mContext Activity上下文
	 * 
	 * @return 返回结果
	 */
	public static HttpResult getCategoryList(String starid,
			int limit, int start, String orderby,
			String category, final String className,Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("src", "android");
		// This is the same server method as getList with source 117, except that orderby is never
		// sent.
		params.put("method", "bbs.getList");
		params.put("starid", starid);
		params.put("limit", limit + "");
		params.put("start", start + "");
		params.put("category", category);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				List<Say> says = ParseJsonData.parseSayList(
						json,mContext);
				// An empty list counts as failure here, e.g. a category with no posts yields
				// status false and no data attached.
				if (says != null && says.size() > 0) {
					mHttpResult.setData(says);
					mHttpResult.setStatus(true);
				} else
					mHttpResult.setStatus(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 收藏说吧
	 * 
	 * @param tid
	 *            整数 说吧id
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult setFav(String tid,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		// setFav and delFav differ only in the method name; both judge success by ResponseData
		// code 0.
		params.put("method", "bbs.setFav");
		params.put("src", "android");
		params.put("tid", tid);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 取消收藏说吧
	 * 
	 * @param tid
	 *            整数 说吧id
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult delFav(String tid,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		// Mirrors setFav with bbs.delFav; the reply handling is identical.
		params.put("method", "bbs.delFav");
		params.put("src", "android");
		params.put("tid", tid);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取用户收藏的说吧列表
	 * 
	 * @param username
	 *            用户名
	 * @param usertype
	 *            用作limit和start参数
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult getFav(String username, String usertype,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.getFav");
		params.put("src", "android");
		// Example: usertype "10" sends limit 10 and start 10. The reply is read as a common
		// response, not as a Say list, which getList uses for the same bbs.getFav method.
		params.put("limit", usertype);
		params.put("start", usertype);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 获取用户说的说吧列表
	 * 
	 * @param username
	 *            用户名
	 * @param usertype
	 *            用作limit和start参数
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult getMyList(String username, String usertype,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("method", "bbs.getMyList");
		params.put("src", "android");
		// Unlike getList's bbs.getMyList branch, no uid is sent, and the reply is parsed only as a
		// common response.
		params.put("limit", usertype);
		params.put("start", usertype);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}

	/**
	 * 加入黑名单
	 * 
	 * @param uid
	 *            用户Id
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult setBlack(String uid,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		// Uses the chat method group; uid names the user being added, and code 0 marks success.
		params.put("method", "chat.setBlack");
		params.put("src", "android");
		params.put("uid", uid);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
	
	/**
	 * 移出黑名单
	 * 
	 * @param uid
	 *            用户Id
	 * @param className
	 *            调用的Activity类名
	 * @param mContext
	 *            Activity上下文
	 * @return 返回结果
	 */
	public static HttpResult setUnBlack(String uid,
			final String className, Context mContext) {

		TreeMap<String, String> params = new TreeMap<String, String>();
		// Counterpart of setBlack using chat.unBlack, with identical reply handling.
		params.put("method", "chat.unBlack");
		params.put("src", "android");
		params.put("uid", uid);

		HttpResult mHttpResult = null;
		// 调用数据接口
		try {
			mHttpResult = ProtocolClient.postFormData(mContext, params);
			String json = mHttpResult.getJson();
			XLog.i("SayBarLogicjson:"+json);
			if (!"".equals(json)) {
				ResponseData mResponseData = ParseJsonData
						.parseCommonResponse(json);
				if (mResponseData != null) {
					mHttpResult.setData(mResponseData);
					if (mResponseData.getCode() == 0) {
						mHttpResult.setStatus(true);
					} else
						mHttpResult.setStatus(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHttpResult = new HttpResult();
			mHttpResult.setStatus(false);
		}
		HttpErrorUtil.callbackError(mHttpResult, className);
		return mHttpResult;
	}
}
