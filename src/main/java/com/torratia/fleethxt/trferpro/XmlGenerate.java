/*
 * Builds the short XML request strings the client sends for login, registration, contacts, groups,
 * favorites, public-number subscriptions, location reports, recharge and verification codes. Each
 * method is a self-contained static builder. It opens a fresh XmlSerializer over a new
 * StringWriter, writes elements and attributes in a fixed order, calls endDocument and returns the
 * writer's text, so calls share no serializer state and may run in any order. Most requests use an
 * iq root carrying a seq attribute, which is either passed in or hard-coded. Methods that call
 * startDocument then cut a fixed 39-character prefix from the output; the others never write a
 * declaration and return the text whole.
 */
package com.torratia.fleethxt.trferpro;

import android.content.Context;
import android.util.Xml;

import com.torratia.fleethxt.util.LoadJNI;
import com.torratia.fleethxt.util.SuperApp;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static builders. The class keeps no per-request state apart from the jniLoader field,
 * and the recharge builder also writes SuperApp.MYMCN.
 */
public class XmlGenerate {

	/**
	 * Reassigned with a new LoadJNI instance each time UserRegGeneraXml runs.
	 */
	static LoadJNI jniLoader;

	/**
	 * 用户认证XML
	 * 
	 * @param mcn
	 * @param st
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UserAuthGeneraXml(String mcn, String st) throws Exception, IllegalStateException,
			IOException {
		String loginXml = null;
		// Writes an iq root with a hard-coded seq of 143 and mcn and st children. startDocument is
		// never called, so there is no declaration and the string is returned uncut.
		XmlSerializer serializer = Xml.newSerializer();
		Writer writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", "143");
		serializer.startTag(null, "mcn");
		serializer.text(mcn);
		serializer.endTag(null, "mcn");
		serializer.startTag(null, "st");
		serializer.text(st);
		serializer.endTag(null, "st");
		// The iq element is never closed explicitly. endDocument closes every still-open start
		// tag, so the output still ends with the closing iq tag.
		serializer.endDocument();
		writer.flush();
		// toString is read before close here, while other builders read it after close; for a
		// StringWriter the order does not matter because closing it leaves the buffer intact.
		loginXml = writer.toString();
		writer.close();
		return loginXml;
	}

	/**
	 * @param seq
	 *            序列号
	 * @param mpstatu
	 *            用户名节点的标签名
	 * @param uname
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param appversion
	 *            app版本号
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UserLoginGeneraXml(String seq,
			String mpstatu, String uname,String pwd, String appversion) throws Exception,
			IllegalStateException, IOException {
		String loginXml = null;
		XmlSerializer serializer = Xml.newSerializer();
		Writer writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// The username element's tag name comes from mpstatu, so the caller picks which login
		// field the server sees; for example, mpstatu "mcn" with uname "12345" yields an mcn
		// element containing 12345.
		serializer.startTag(null, mpstatu);
		serializer.text(uname);
		serializer.endTag(null, mpstatu);
		serializer.startTag(null, "pwd");
		serializer.text(pwd);
		serializer.endTag(null, "pwd");
		serializer.startTag(null, "model");
		// The model text is whatever SuperApp.GetHandSetInfo() returns at call time, so it is read
		// fresh for every login request.
		serializer.text(SuperApp.GetHandSetInfo());
		serializer.endTag(null, "model");
		serializer.startTag(null, "vs");
		serializer.text(appversion);
		serializer.endTag(null, "vs");
		// The root is closed explicitly before endDocument, and with no startDocument call the
		// result carries no XML declaration.
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		loginXml = writer.toString();
		writer.close();
		return loginXml;

	}

	/**
	 * 注册
	 * 
	 * @param seq
	 *            序列号
	 * @param regStatu
	 *            号码节点的标签名
	 * @param uname
	 *            号码
	 * @param pwd
	 *            密码
	 * @param nickname
	 *            昵称
	 * @param code
	 *            验证码
	 * @param local
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UserRegGeneraXml(String seq, String regStatu,
			String uname, String pwd, String nickname, String code,
			String local) throws Exception, IllegalStateException, IOException {
		// Replaces the class-wide jniLoader with a new instance on every call, so any instance
		// previously held in the field is dropped.
		jniLoader = new LoadJNI();
		String loginXml = null;
		XmlSerializer serializer = Xml.newSerializer();
		Writer writer = new StringWriter();
		serializer.setOutput(writer);

		// The declaration written here is what the substring below removes. Deleting this call
		// without also deleting the cut would strip 39 characters of real content from the
		// request.
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);

		// Children go out in the order number, cd, nk, pwd, local, type, and the number element's
		// tag name is the caller's regStatu.
		serializer.startTag(null, regStatu);
		serializer.text(uname);
		serializer.endTag(null, regStatu);
		serializer.startTag(null, "cd");
		serializer.text(code);
		serializer.endTag(null, "cd");
		serializer.startTag(null, "nk");
		serializer.text(nickname);
		serializer.endTag(null, "nk");
		serializer.startTag(null, "pwd");
		serializer.text(pwd);
		serializer.endTag(null, "pwd");
		serializer.startTag(null, "local");
		serializer.text(local);
		serializer.endTag(null, "local");

		serializer.startTag(null, "type");
		// type is always the literal 4 for this request.
		serializer.text("4");
		serializer.endTag(null, "type");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		// 去掉开头的XML声明
		String str = writer.toString();
		// Depends on the declaration written by startDocument occupying exactly the first 39
		// characters. A different encoding name or standalone argument would change its length and
		// move the correct cut point.
		loginXml = str.substring(39);

		writer.close();
		return loginXml;

	}

	/**
	 * 订阅好友UID
	 * 
	 * @param seq
	 * @param mcn
	 * @return
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String SubUidGeneraXml(String seq, String mcn)
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(writer);
		// The subscription request is just an iq root with seq and a single mcn child, and it has
		// no declaration.
		xmlSerializer.startTag(null, "iq");
		xmlSerializer.attribute(null, "seq", seq);
		xmlSerializer.startTag(null, "mcn");
		xmlSerializer.text(mcn);
		xmlSerializer.endTag(null, "mcn");
		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		// Reading toString after close works because closing a StringWriter has no effect on its
		// buffer.
		return writer.toString();
	}

	/**
	 * 搜索好友
	 * 
	 * @param seq
	 * @param mcn
	 * @param searchTag
	 *            搜索字段的标签名
	 * @param searchTagValue
	 *            搜索的值
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String SearchFriendGeneraXml(String seq, String mcn,
			String searchTag, String searchTagValue) throws Exception,
			IllegalStateException, IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		Writer writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startTag(null, "iq");
		xmlSerializer.attribute(null, "seq", seq);
		xmlSerializer.startTag(null, "mcn");
		xmlSerializer.text(mcn);
		xmlSerializer.endTag(null, "mcn");
		// searchTag becomes the element name, so one builder serves several search fields; for
		// example, searchTag "nk" with value "bob" adds an nk element holding bob after the mcn
		// child.
		xmlSerializer.startTag(null, searchTag);
		xmlSerializer.text(searchTagValue);
		xmlSerializer.endTag(null, searchTag);
		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		return writer.toString();
	}

	/**
	 * 添加好友
	 * 
	 * @param seq
	 * @param mcn
	 *            自己的号码
	 * @param fd
	 *            要加好友的号码。
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String SubUidAidGeneraXml(String seq, String mcn, String fd)
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startTag(null, "iq");
		xmlSerializer.attribute(null, "seq", seq);
		xmlSerializer.startTag(null, "mcn");
		xmlSerializer.text(mcn);
		xmlSerializer.endTag(null, "mcn");
		// fd carries the number to be added and follows mcn in the body.
		xmlSerializer.startTag(null, "fd");
		xmlSerializer.text(fd);
		xmlSerializer.endTag(null, "fd");
		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		return writer.toString();
	}

	/**
	 * 添加或移除黑名单
	 * 
	 * @param seq
	 * @param mcn
	 *            自己的号码
	 * @param fd
	 *            联系人号码
	 * @param fg
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String AddRemoveBlackGeneraXml(String seq, String mcn,
			String fd, String fg) throws Exception, IllegalStateException,
			IOException {
		Writer writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startTag(null, "iq");
		xmlSerializer.attribute(null, "seq", seq);
		// fg sits on the root as an attribute next to seq rather than as a child. The serializer
		// accepts attributes only before the first child start tag, so both attribute calls must
		// stay ahead of the mcn element.
		xmlSerializer.attribute(null, "fg", fg);
		xmlSerializer.startTag(null, "mcn");
		xmlSerializer.text(mcn);
		xmlSerializer.endTag(null, "mcn");
		xmlSerializer.startTag(null, "fd");
		xmlSerializer.text(fd);
		xmlSerializer.endTag(null, "fd");
		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		return writer.toString();
	}

	/*
	 * 修改标记
	 */
	public static String UpdateMarkGeneraXml(String seq, String mcn,
			String aid, // 联系人ID
			String umark) // 标记的值
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// All three values are attributes of a usr element that has no text or children.
		serializer.startTag(null, "usr");
		serializer.attribute(null, "mcn", mcn);// 自己的号码
		serializer.attribute(null, "fd", aid);// 联系人ID
		serializer.attribute(null, "mk", umark);
		serializer.endTag(null, "usr");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String str = writer.toString();
		// Makes the same 39-character declaration cut as UserRegGeneraXml; substring(39, length)
		// is equivalent to substring(39).
		return str.substring(39, str.length());
	}

	/**
	 * 私信发送消息
	 * 
	 * @param seq
	 * @param fromuid
	 * @param touid
	 * @param datetime
	 * @param body
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String SendMsgGeneraXml(String seq, String fromuid,
			String touid, String datetime, String body) throws Exception,
			IllegalStateException, IOException {

		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// Sender and receiver go on the root as from and to attributes, and body is the only
		// child. The serializer escapes the body text, so markup characters in the message stay as
		// text.
		serializer.attribute(null, "from", fromuid);
		serializer.attribute(null, "to", touid);
		serializer.startTag(null, "body");
		serializer.text(body);
		serializer.endTag(null, "body");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String strSubs = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		return strSubs.substring(39, strSubs.length());
	}

	/**
	 * 添加最爱
	 * 
	 * @param seq
	 * @param cid
	 * @param fid
	 * @param favcontent
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String AddFavoriteXml(String seq, String cid, String fid,
			String favcontent) throws Exception, IllegalStateException,
			IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.startTag(null, "usr");
		serializer.attribute(null, "mcn", cid);
		// fid is written only when non-empty, so an empty string yields a usr element with only
		// mcn. A null fid throws NullPointerException here.
		if (fid.length() != 0) {
			serializer.attribute(null, "fid", fid);
		}
		// The favorite content is text inside usr. It is written after all attributes because the
		// serializer rejects attributes once content has started.
		serializer.text(favcontent);
		serializer.endTag(null, "usr");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String cmxmlString = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		String subxmlString = cmxmlString.substring(39, cmxmlString.length());
		return subxmlString;
	}

	/**
	 * 更新最爱
	 * 
	 * @param seq
	 * @param cid
	 * @param favid
	 * @param favcontent
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UpdateFavoriteXml(String seq, String cid,
			String favid, String favcontent) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.startTag(null, "usr");
		serializer.attribute(null, "mcn", cid);
		// Unlike in AddFavoriteXml, favid is always written, even when it is empty.
		serializer.attribute(null, "favid", favid);
		serializer.text(favcontent);
		serializer.endTag(null, "usr");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String cmxmlString = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		String subxmlString = cmxmlString.substring(39, cmxmlString.length());
		return subxmlString;
	}

	/**
	 * 更新信息，单条更新
	 * 
	 * @param seq
	 * @param pLen
	 *            更新pwd时的len属性
	 * @param cid
	 * @param nameTag
	 *            属性标签
	 * @param nameValue
	 *            属性的值
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UpdateInfoGeneraXml(String seq, String pLen,
			String cid, String nameTag, String nameValue) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// Adds len only for password updates. It must be written here, before the mcn child,
		// because attributes cannot be added once content starts. A null nameTag throws
		// NullPointerException.
		if (nameTag.equals("pwd")) {
			serializer.attribute(null, "len", pLen);
		}
		serializer.startTag(null, "mcn");
		serializer.text(cid);
		serializer.endTag(null, "mcn");

		// nameTag names the updated field; for example, nameTag "nk" with nameValue "Tom" produces
		// an nk element holding Tom, and nameTag "pwd" with pLen "6" also puts len="6" on the
		// root.
		serializer.startTag(null, nameTag);
		serializer.text(nameValue);
		serializer.endTag(null, nameTag);

		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String cmxmlString = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		String subxmlString = cmxmlString.substring(39, cmxmlString.length());
		return subxmlString;
	}

	/**
	 * 创建群发送成员，也可以邀请成员，
	 * 
	 * @param seq
	 *            ID
	 * @param cid
	 *            自己的号码
	 * @param uids
	 *            邀请群成员的号码
	 */
	public static String AddGroupGeneraXml(String seq, String cid,
			List<String> uids) throws Exception, IllegalStateException,
			IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.startTag(null, "usr");
		serializer.attribute(null, "mcn", cid);
		// Writes one empty list element with an mid attribute per entry, in list order. An empty
		// list gives a usr element carrying only mcn, and duplicates are written as many times as
		// they occur.
		for (int i = 0; i < uids.size(); i++) {
			serializer.startTag(null, "list");
			serializer.attribute(null, "mid", uids.get(i));
			serializer.endTag(null, "list");
		}
		serializer.endTag(null, "usr");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String cmxmlString = writer.toString();
		// No declaration was written, so the text is returned uncut.
		return cmxmlString;
	}

	/**
	 * 添加或删除群成员
	 * 
	 * @param seq
	 * @param cid
	 *            自己的号码
	 * @param pid
	 *            群ID
	 * @param uids
	 *            要管理的号码
	 * @return XmlString
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String GroupADMemGeneraXml(String seq, String cid,
			String pid, List<String> uids) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.startTag(null, "usr");
		serializer.attribute(null, "mcn", cid);
		// gid names the group and follows mcn as a usr attribute; the same per-member list loop as
		// in AddGroupGeneraXml comes next.
		serializer.attribute(null, "gid", pid);
		for (int i = 0; i < uids.size(); i++) {
			serializer.startTag(null, "list");
			serializer.attribute(null, "mid", uids.get(i));
			serializer.endTag(null, "list");
		}
		serializer.endTag(null, "usr");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String cmxmlString = writer.toString();
		return cmxmlString;
	}

	/**
	 * 群聊天，发送消息
	 * 
	 * @param seq
	 * @param from
	 *            自己的号码
	 * @param togid
	 *            群号码
	 * @param datetime
	 *            时间
	 * @param body
	 *            内容
	 * @return Xml
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String SendGroupMsgGeneraXml(String seq, String from,
			String togid, String datetime, String body) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.attribute(null, "from", from);
		// The group id goes in a gid attribute where the private-message builder uses to, and body
		// is the only child.
		serializer.attribute(null, "gid", togid);
		serializer.startTag(null, "body");
		serializer.text(body);
		serializer.endTag(null, "body");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String strSubs = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		String subxmlString = strSubs.substring(39, strSubs.length());
		return subxmlString;
	}

	/**
	 * 获取群组信息
	 * @param from
	 *            自己的号码
	 * @param togid
	 *            gid群号码
	 * @return Xml
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String GetGroupInfoGeneraXml(String seq, String from,
			String togid) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// mcn and gid are child elements here, while the group membership builders carry them as
		// usr attributes.
		serializer.startTag(null, "mcn");
		serializer.text(from);
		serializer.endTag(null, "mcn");
		serializer.startTag(null, "gid");
		serializer.text(togid);
		serializer.endTag(null, "gid");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String strSubs = writer.toString();
		// Returned uncut because startDocument was never called.
		return strSubs;
	}
	
	/**
	 * 更新群信息
	 * 
	 * @param from
	 *            自己的号码
	 * @param togid
	 *            gid群号码
	 * @param gname
	 *            要更新的字段标签名
	 * @param gvalue
	 *            字段的值
	 * @return Xml
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UpdateGroupInfoGeneraXml(String seq, String from,
			String togid, String gname, String gvalue) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.startTag(null, "mcn");
		serializer.text(from);
		serializer.endTag(null, "mcn");
		serializer.startTag(null, "gid");
		serializer.text(togid);
		serializer.endTag(null, "gid");
		// gname picks the element for the changed group field, which follows mcn and gid; for
		// example, gname "name" with gvalue "Team" appends a name element holding Team.
		serializer.startTag(null, gname);
		serializer.text(gvalue);
		serializer.endTag(null, gname);
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String strSubs = writer.toString();
		// Makes the same fixed 39-character declaration cut.
		String subxmlString = strSubs.substring(39, strSubs.length());
		return subxmlString;
	}

	/**
	 * 获取客户端服务器版本号
	 * 
	 * @param seq
	 *            消息编码
	 * @param cid
	 *            用户电话号码
	 * @return 返回结果
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UpdateVersionGeneraXml(String seq, String cid)
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		// type is the fixed value 4 on the root, alongside seq.
		serializer.attribute(null, "type", "4");
		serializer.startTag(null, "mcn");
		serializer.text(cid);
		serializer.endTag(null, "mcn");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String subsinfoString = writer.toString();
		return subsinfoString;
	}

	/**
	 * 发送消息回客户端回执
	 * 
	 * @param id
	 *            发过来的消息ID
	 * @return XML
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String ReceiptGeneraXml(String id) throws Exception,
			IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		// The only builder without an iq root. The whole document is a single id element holding
		// the given id, with no declaration.
		serializer.startTag(null, "id");
		serializer.text(id);
		serializer.endTag(null, "id");
		serializer.endDocument();
		writer.flush();
		writer.close();
		String subsinfoString = writer.toString();
		return subsinfoString;
	}

	/**
	 * 用户账户充值
	 * 
	 * @param seq
	 * @param context
	 * @param cmcn
	 *            充值的账号
	 * @param cpwd
	 *            充值密码
	 * @return XML String
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String UserChongzhiGeneraXml(String seq, Context context,
			String cmcn, String cpwd) throws Exception, IllegalStateException,
			IOException {
		String chongzhiXml = null;
		XmlSerializer serializer = Xml.newSerializer();
		Writer writer = new StringWriter();
		// Reloads the own number from the myinfo preferences (an empty string if absent) and
		// stores it in the static SuperApp.MYMCN, so every call also refreshes that shared field.
		SuperApp.MYMCN = context.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE).getString("mcn", "");
		serializer.setOutput(writer);
		serializer.startTag(null, "iq");
		serializer.attribute(null, "seq", seq);
		serializer.attribute(null, "mcn", SuperApp.MYMCN);
		// The recharge password travels as the rcg attribute of the root.
		serializer.attribute(null, "rcg", cpwd);
		// 给他人充值时才带上对方账号
		if (!SuperApp.MYMCN.equals(cmcn))
			serializer.attribute(null, "user", cmcn);
		// The text "1" must follow every attribute, including the optional user one, because the
		// serializer throws once attributes come after content. For example, stored mcn "100" with
		// cmcn "100" gives no user attribute, while cmcn "200" gives user="200". With no stored
		// mcn, the empty MYMCN differs from any non-empty cmcn, so user is added.
		serializer.text("1");
		serializer.endTag(null, "iq");
		serializer.endDocument();
		writer.flush();
		chongzhiXml = writer.toString();
		writer.close();
		return chongzhiXml;
	}

	/**
	 * 更新通信录
	 * 
	 * @param seq
	 * @param mcn
	 * @param list
	 * @return XML String
	 * @throws Exception
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String AddressBookXml(String seq, String mcn, List<String> list)
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startTag(null, "iq");
		xmlSerializer.attribute(null, "seq", seq);
		// The owner's number is a root attribute here rather than a child element.
		xmlSerializer.attribute(null, "mcn", mcn);
		for (int i = 0; i < list.size(); i++) {
			// Each entry is passed through SuperApp.CheckPhoneNumber and that result through
			// SuperApp.parseTelNoToDail. Only the final value is written as ph, so the raw input
			// string never appears in the request.
			String mcn1 = SuperApp.CheckPhoneNumber(list.get(i));
			String dialNumber = SuperApp.parseTelNoToDail(mcn1);
			// Writes one list element per input entry, in input order; an empty list leaves iq
			// with no children.
			xmlSerializer.startTag(null, "list");
			xmlSerializer.attribute(null, "ph", dialNumber);
			xmlSerializer.endTag(null, "list");
		}

		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		String xmlString = writer.toString();
		return xmlString;
	}

	/**
	 * 更新位置信息，值为"ling"的可选字段不写入
	 * 
	 * @param mcn
	 * @param lon
	 * @param lat
	 * @param alt
	 * @param time
	 * @param spd
	 * @param dir
	 * @param cse
	 * @return XML String
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static String LocationInfoXml(String mcn, String lon, String lat,
			String alt, String time, String spd, String dir, String cse)
			throws Exception, IllegalStateException, IOException {
		Writer writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startTag(null, "iq");
		// seq is fixed at 135 for location reports.
		xmlSerializer.attribute(null, "seq", "135");
		xmlSerializer.startTag(null, "usr");
		// lon, lat and time are always written, and attributes appear in the order lon, lat, alt,
		// time, spd, dir, cse.
		xmlSerializer.attribute(null, "lon", lon);
		xmlSerializer.attribute(null, "lat", lat);
		// The literal "ling" marks an optional value as absent. For example, alt "ling", spd "12",
		// dir "ling" and cse "90" yield a usr element with lon, lat, time, spd and cse only. A
		// null in any of these four throws NullPointerException, because equals is called on the
		// value.
		if (!alt.equals("ling")) {
			xmlSerializer.attribute(null, "alt", alt);
		}
		xmlSerializer.attribute(null, "time", time);
		if (!spd.equals("ling")) {
			xmlSerializer.attribute(null, "spd", spd);
		}
		if (!dir.equals("ling")) {
			xmlSerializer.attribute(null, "dir", dir);
		}
		if (!cse.equals("ling")) {
			xmlSerializer.attribute(null, "cse", cse);
		}
		xmlSerializer.endTag(null, "usr");
		xmlSerializer.endTag(null, "iq");
		xmlSerializer.endDocument();
		writer.flush();
		writer.close();
		String xmlString = writer.toString();
		return xmlString;
	}
	
	   /**
	    * 搜索公众号
	    * seq，自己的号码，搜索内容，搜索内容节点的标签名
	    * @return
	    * @throws Exception
	    * @throws IllegalStateException
	    * @throws IOException
	    */
	   public static String SearchPublicNumberXml(String seq,String mcn,String con,String call)
			   throws Exception, IllegalStateException, IOException{
	      Writer writer = new StringWriter();
	      XmlSerializer serializer = Xml.newSerializer();
	      serializer.setOutput(writer);
	      serializer.startDocument("UTF-8", null);
	      serializer.startTag(null, "iq");
	      serializer.attribute(null, "seq", seq);
	      // <mcn></mcn>
	      serializer.startTag(null, "mcn");
	      serializer.text(mcn);
	      serializer.endTag(null, "mcn");
	      // call names the element holding the search text con, placed after mcn.
	      serializer.startTag(null, call);
	      serializer.text(con);
	      serializer.endTag(null, call);
	      serializer.endTag(null, "iq");
	      serializer.endDocument();
	      writer.flush();
	      writer.close();
	      String subsinfoString = writer.toString();
	      // Makes the same fixed 39-character declaration cut.
	      String str = subsinfoString.substring(39, subsinfoString.length());
	      return str;
	   }
	   
	   /**
	    * 订阅公众号
	    * act 动作
	    * seq，自己的号码，订阅id
	    * @return
	    * @throws Exception
	    * @throws IllegalStateException
	    * @throws IOException
	    */
	   public static String AddPublicNumberXml(String seq,String act,String mcn, String scid)
			   throws Exception, IllegalStateException, IOException{
	      Writer writer = new StringWriter();
	      XmlSerializer serializer = Xml.newSerializer();
	      serializer.setOutput(writer);
	      serializer.startTag(null, "iq");
	      serializer.attribute(null, "seq", seq);
	      // act is the action attribute on the root, and scid follows mcn as a child element.
	      serializer.attribute(null, "act", act);
// <mcn></mcn>
	      serializer.startTag(null, "mcn");
	      serializer.text(mcn);
	      serializer.endTag(null, "mcn");
	      serializer.startTag(null, "scid");
	      serializer.text(scid);
	      serializer.endTag(null, "scid");
	      serializer.endTag(null, "iq");
	      serializer.endDocument();
	      writer.flush();
	      writer.close();
	      String subsinfoString = writer.toString();
	      // Returned uncut because no declaration was written.
	      return subsinfoString;
	   }	   
	   
	   /**
	    * Writes children ph, len, pwd and cd in that order, with the mcn argument placed under the
	    * ph tag. The declaration is then cut off as in the other startDocument builders.
	    */
	   public static String passwordResetting(String seq, String mcn, String len, String pwd, String cd) throws Exception{
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   serializer.startDocument("UTF-8", null);
		   serializer.startTag(null, "iq");
		   serializer.attribute(null,"seq", seq);
		   
		   serializer.startTag(null, "ph");
		   serializer.text(mcn);
		   serializer.endTag(null, "ph");
		   
		   serializer.startTag(null, "len");
		   serializer.text(len);
		   serializer.endTag(null, "len");
		   
		   serializer.startTag(null, "pwd");
		   serializer.text(pwd);
		   serializer.endTag(null, "pwd");
		   
		   serializer.startTag(null, "cd");
		   serializer.text(cd);
		   serializer.endTag(null, "cd");
		   
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   writer.close();
		   String str = writer.toString();
		  String str1 = str.substring(39, str.length());
		   return str1;
		   
	   }
	   
	   public static String getPhoneNumberCode(String seq, String mcn, String phone, String type) throws Exception{
		   
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   
		   serializer.startDocument("UTF-8", null);
		   serializer.startTag(null, "iq");
		   serializer.attribute(null, "seq", seq);
		   serializer.attribute(null, "tp", type);
		   // tp carries the caller's type and stp is always 201.
		   serializer.attribute(null, "stp", "201");
		 
		   // mcn is added only for type "3" or "4"; for example, type "1" sends just ph, while
		   // type "3" sends mcn then ph. A null type throws NullPointerException here.
		   if(type.equals("3")||type.equals("4")){
			   serializer.startTag(null, "mcn");
			   serializer.text(mcn);
			   serializer.endTag(null, "mcn");
		   }
		   
		   serializer.startTag(null, "ph");
		   serializer.text(phone);
		   serializer.endTag(null, "ph");
		   
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   writer.close();
		   String str = writer.toString();
		   // Makes the same fixed 39-character declaration cut.
		   return str.substring(39, str.length());
		   
	   }
	   
/**
 * Uses the same root attributes as getPhoneNumberCode but never writes mcn, whatever the type.
 */
public static String RegistgetPhoneNumberCode(String seq, String phone, String type) throws Exception{
		   
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   
		   serializer.startDocument("UTF-8", null);
		   serializer.startTag(null, "iq");
		   serializer.attribute(null, "seq", seq);
		   serializer.attribute(null, "tp", type);
		   serializer.attribute(null, "stp", "201");
		   
		   serializer.startTag(null, "ph");
		   serializer.text(phone);
		   serializer.endTag(null, "ph");
		   
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   writer.close();
		   String str = writer.toString();
		   // Makes the same fixed 39-character declaration cut.
		   return str.substring(39, str.length());
		   
	   }
	   
	   
	   
	   
	   /**
	    * Writes mcn, ph and cd children in that order, then cuts the 39-character declaration.
	    */
	   public static String updatePhoneNumber(String seq, String mcn, String phone, String code) throws Exception{
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   serializer.startDocument("UTF-8", null);
		   serializer.startTag(null, "iq");
		   serializer.attribute(null, "seq", seq);
		   
		   serializer.startTag(null, "mcn");
		   serializer.text(mcn);
		   serializer.endTag(null, "mcn");
		   
		   serializer.startTag(null, "ph");
		   serializer.text(phone);
		   serializer.endTag(null, "ph");
		   
		   serializer.startTag(null, "cd");
		   serializer.text(code);
		   serializer.endTag(null, "cd");
		   
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   writer.close();
		   String str = writer.toString();
		   String str1 = str.substring(39, str.length());
		   return str1;
		   
	   }
	   
	   //私聊消息
	   public static String PMsgGeneraXml(String fmm, String fmp, String top,
			   String uid, String body) throws Exception, IllegalStateException, IOException {
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   serializer.startDocument("UTF-8", null);
		   serializer.startTag(null, "iq");
		   // seq is fixed at 150. The four routing values fmm, fmp, top and uid are all root
		   // attributes and must precede the body child.
		   serializer.attribute(null, "seq", "150");
		   serializer.attribute(null, "fmm", fmm);
		   serializer.attribute(null, "fmp", fmp);
		   serializer.attribute(null, "top", top);
		   serializer.attribute(null, "uid", uid);
		   serializer.startTag(null, "body");
		   serializer.text(body);
		   serializer.endTag(null, "body");
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   // The text is taken and cut before close, which gives the same result for a
		   // StringWriter as doing it after close.
		   String strSubs = writer.toString();
		   String str  = strSubs.substring(39, strSubs.length());
		   writer.close();
		   return str;
	   }   
	   
	   //消息统计
	   public static String SubMsgStaXml(String seq, String mcn, String yea, 
			   String mon) throws Exception, IllegalStateException, IOException {
		   Writer writer = new StringWriter();
		   XmlSerializer serializer = Xml.newSerializer();
		   serializer.setOutput(writer);
		   serializer.startTag(null, "iq");
		   serializer.attribute(null, "seq", seq);
		   // Year and month are root attributes yea and mon, and mcn is the only child. There is
		   // no declaration, so the text is returned uncut.
		   serializer.attribute(null, "yea", yea);
		   serializer.attribute(null, "mon", mon);
		   serializer.startTag(null, "mcn");
		   serializer.text(mcn);
		   serializer.endTag(null, "mcn");
		   serializer.endTag(null, "iq");
		   serializer.endDocument();
		   writer.flush();
		   writer.close();
		   return writer.toString();
	   }
	   
	   
	   
}
