/*
 * Runs the startup screen, sends the saved login, then walks a chain of requests before opening
 * the main tab screen. onCreate writes default preferences, records the screen size and creates
 * the database. onResume initialises both socket clients, and 600 ms later either goes to login,
 * when no password is saved, or sends the login request. Each server reply reaches Receive, which
 * turns its seq, succ and code fields into a handler code, and the handler starts the next
 * request. The order is login, then 103, 112, 136, 140 and 109, and the chain ends in jumpTab. A
 * stored version that matches SuperApp's current value skips the 103 or 112 step. Failure codes
 * show a toast and return to login.
 */
package com.torratia.fleethxt.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.torratia.fleethxt.R;
import com.torratia.fleethxt.img.AsynImageUtil;
import com.torratia.fleethxt.socket.ILocationMessage;
import com.torratia.fleethxt.socket.IMessage;
import com.torratia.fleethxt.socket.SuperClient;
import com.torratia.fleethxt.socket.SuperLocationClient;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.SQLiteDatabaseDao;
import com.torratia.fleethxt.trferpro.XmlGenerate;
import com.torratia.fleethxt.util.SuperApp;

import java.util.List;
import android.widget.Toast;

public class LogoActivity extends Activity implements IMessage,
		ILocationMessage
{
	SharedPreferences dvInfo;
	private String[] data;

	List<ActivityManager.RunningServiceInfo> serviceList;

	AlphaAnimation alphaAnimation;
	TranslateAnimation translateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

		// 创建MCN文件
		FileOperate.CreateMcnFile(LogoActivity.this);

		// 从其他view进入，后台找是否后台有服务运行
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// 取正在运行的服务信息
		serviceList = am.getRunningServices(30);

		this.serviceIsStart(serviceList,
				"com.send.shipagreement.TabHostActivity");

		dvInfo = getSharedPreferences("dataversion", Context.MODE_PRIVATE);

		SharedPreferences setinfo = this.getSharedPreferences("account", Context.MODE_PRIVATE); // 存在就读取，不存在就新建
		// Written on every launch, so "sendbeat" always starts as "n" whatever an earlier session
		// left.
		setinfo.edit().putString("sendbeat", "n").commit();
		
			
		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		SuperApp.DISPLAY_HEIGHT = metric.heightPixels; // 屏幕高度（像素）
		SuperApp.DISPLAY_WEIGHT = metric.widthPixels; // 屏幕宽度（像素）
				
		// 默认设置为1
		SharedPreferences sp = this.getSharedPreferences("funsc", Context.MODE_PRIVATE);
		// These four flags are reset to "1" each time the screen is created, which overwrites any
		// earlier value.
		sp.edit().putString("fps", "1").commit();
		sp.edit().putString("fsc", "1").commit();
		sp.edit().putString("fvoc", "1").commit();
		sp.edit().putString("fimg", "1").commit();
		
		//创建数据库
		new SQLiteDatabaseDao(getApplicationContext());
		
		AsynImageUtil.SaveImageFile(this);
	}

	/**
	 * Scans the running services linearly for an exact class-name match, and returns false for an
	 * empty list.
	 */
	private boolean serviceIsStart(List<ActivityManager.RunningServiceInfo> serviceList,
			String serviceClassName)
	{ // 判断指定的服务是否在运行
		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceClassName.equals(serviceList.get(i).service
					.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		overridePendingTransition(R.anim.my_scale_action, 0);

		SharedPreferences setinfo = this.getSharedPreferences("account", Context.MODE_PRIVATE); // 存在就读取，不存在就新建
		setinfo.edit().putString("sendvali", "0").commit();
		
		SharedPreferences spnt = this.getSharedPreferences("nettype", Context.MODE_PRIVATE);
		spnt.edit().putString("fleetone", "23gwf").commit();
		
		// Both clients are handed this activity before the delayed task sends anything, so replies
		// arrive in Receive and the Location callbacks.
		SuperClient.GetInstance().Init(this);
		SuperLocationClient.GetInstance().Init(this);
		// 延时处理
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				SuperLocationClient.GetInstance().Send("AT_IGPS?\r");
				SharedPreferences getInfo = getSharedPreferences("account", Context.MODE_PRIVATE);
				String username = getInfo.getString("username", "");
				String password = getInfo.getString("password", "");
				String loginStatu = getInfo.getString("loginstatu", "");

				// A blank saved password goes straight to login, and no request is sent.
				if (password.equalsIgnoreCase(""))
				{
					// 没有保存密码，直接跳向登陆
					jumpLogin();
				}
				else
				{
					boolean isNetWorkOk = SuperApp.detect(LogoActivity.this);

					// 判断网络是否连上
					if (isNetWorkOk)
					{
						// 登陆请求
						String seq;
						boolean netTypeBool = SuperApp
								.IsNetWorkTypes(LogoActivity.this);
						// Seq is 401 when IsNetWorkTypes is false and 201 otherwise; Receive
						// treats both replies the same way.
						if (!netTypeBool)
						{
							seq = "401";
						}
						else
						{
							seq = "201";
						}

						try
						{
							String nowversion = SuperApp
									.getVersionName(LogoActivity.this);
							String xml = XmlGenerate.UserLoginGeneraXml(seq,
									loginStatu, username, password, nowversion);
							boolean requestBool = SuperClient.GetInstance()
									.Send(xml);
							// When Send reports failure, the app still opens the main tab screen,
							// after the toast, and no login reply is awaited.
							if (!requestBool)
							{
								// 请求发送失败
								SuperApp
										.SingleToast(
												LogoActivity.this,
												LogoActivity.this
														.getString(R.string.app_content_fail),
												Toast.LENGTH_SHORT);
								// 直接跳向Tab主页进行访问
								jumpTab();
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							// 直接跳向Tab主页进行访问
							jumpTab();
						}
					}
					else
					{
						// 没有网络
						SuperApp
								.SingleToast(
										LogoActivity.this,
										LogoActivity.this
												.getString(R.string.please_check_network_con),
										Toast.LENGTH_SHORT);
						// 直接跳向Tab主页进行访问
						jumpTab();
					}
				}
			}
		}, 600);
	}

	/**
	 * Each case either sends the next request in the chain or leaves the screen. After codes 3, 5
	 * and 8 the matching version is stored first, so a later launch can skip that step.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				FriendListXml();
				break;
			case 2:
				// 密码错误
				SuperApp.SingleToast(LogoActivity.this,
						LogoActivity.this.getString(R.string.password_error),
						Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			case 3:
				dvInfo.edit().putString("fdlistv", SuperApp.FRIENDLIST_VER)
						.commit();
				GroupListXml();
				break;
			case 4:
				// 没有此账号
				SuperApp.SingleToast(LogoActivity.this,
						LogoActivity.this.getString(R.string.user_no_exist), Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			case 5:
				dvInfo.edit().putString("gpv", SuperApp.ALLGROUP_VER)
						.commit();
				NetGetScInfo();
				break;
			case 6:
				NetGetPsInfo();
				break;
			case 7:
				MyInfoXml();
				break;
			case 8:
				dvInfo.edit().putString("myinfov", SuperApp.MYINFO_VER)
						.commit();
				jumpTab();
				break;
			case 9:
				// 登录失败
				SuperApp.SingleToast(LogoActivity.this,
						LogoActivity.this.getString(R.string.loggin_fail_again),
						Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			case 10:
				// 余额不足
				SuperApp.SingleToast(LogoActivity.this,
						LogoActivity.this.getString(R.string.code_yue_isu), Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			case 11:
				SharedPreferences setinfo = LogoActivity.this.getSharedPreferences(
						"nettype", Context.MODE_PRIVATE);
				setinfo.edit().putString("fleetone", "fleetnet").commit();
				
				FriendListXml();
				break;
			case 12:
				SuperApp.SingleToast(LogoActivity.this,
						LogoActivity.this
								.getString(R.string.is_system_black), Toast.LENGTH_SHORT);
				jumpLogin();
				break;
			}
		}
	};

	// 服务器回来的数据
	@Override
	public void Receive(String xml)
	{
		// Splits the reply as "seq,succ,code"; fewer than three fields throws. Any combination
		// that no branch covers leaves code 0, which no handler case handles, so the startup chain
		// stops there.
		data = xml.split(",");
		String seq = data[0];
		String succ = data[1];
		String code = data[2];
		Message m = new Message();
		if (seq.equals("201") || seq.equals("401") || seq.equals("101")
				|| seq.equals("301"))
		{
			if ("1".equals(succ))
			{
				m.what = 1;
			}
			else if ("2".equals(succ))
			{
				m.what = 11;
			}
			else if ("0".equals(succ))
			{
				// For login replies with succ "0", code "0" maps to 10, "2" to 2, "4" to 4 and "9"
				// to 12. For example, "201,0,4" shows the no-account toast and opens login.
				if (code.equals("0"))
				{
					m.what = 10;
				}
				else if (code.equals("2"))
				{
					m.what = 2;
				}
				else if (code.equals("4"))
				{
					m.what = 4;
				}
				else if (code.equals("9"))
				{
					m.what = 12;
				}
			}
		}
		else if (seq.equals("103"))
		{
			if ("1".equals(succ))
			{
				m.what = 3;
			}
			else if ("0".equals(succ))
			{
				if (code.equals("0"))
				{
					m.what = 10;
				}
				else
				{
					m.what = 9;
				}
			}
		}
		else if (seq.equals("112"))
		{
			if ("1".equals(succ))
			{
				m.what = 5;
			}
			else if ("0".equals(succ))
			{
				if (code.equals("0"))
				{
					m.what = 10;
				}
				else
				{
					m.what = 9;
				}
			}
		}
		else if (seq.equals("136"))
		{
			m.what = 6;
		}
		else if (seq.equals("140"))
		{
			m.what = 7;
		}
		else if (seq.equals("109"))
		{
			if ("1".equals(succ))
			{
				m.what = 8;
			}
			else if ("0".equals(succ))
			{
				if (code.equals("0"))
				{
					m.what = 10;
				}
				else
				{
					m.what = 9;
				}
			}
		}
		handler.sendMessage(m);
	}

	/**
	 * Sends 103 only when the stored friend-list version differs from the current one, clearing
	 * the "friendlist" table first. The reply then brings code 3, which moves on to GroupListXml.
	 * An equal version skips straight to the group step.
	 */
	private void FriendListXml()
	{
		// 上次最新的车队版本
		String fdlistv = dvInfo.getString("fdlistv", "");

		// 判断车队列表更新时间是否一致
		if (!fdlistv.equals(SuperApp.FRIENDLIST_VER))
		{
			// 刪除车队数据库联系人信息
			SQLiteDatabaseDao.getInstance(LogoActivity.this).DeleteValue(
					"friendlist", null, null);

			try
			{
				String xml = XmlGenerate.SubUidGeneraXml("103",
						SuperApp.MYMCN);
				SuperClient.GetInstance().Send(xml);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// 车队列表已经查询过，查询车队群组列表
			GroupListXml();
		}
	}

	// 查询群组列表
	private void GroupListXml()
	{
		// 上次最新的群版本
		String gpv = dvInfo.getString("gpv", "");
		
		// 判断群列表更新时间是否一致
		if (!gpv.equals(SuperApp.ALLGROUP_VER))
		{
			// 刪除群组数据库联系人信息
			SQLiteDatabaseDao.getInstance(LogoActivity.this).DeleteValue(
					"allgroup", null, null);

			// Same pattern as the friend list: a changed group version clears "allgroup" and sends
			// 112, and code 5 follows the reply; an unchanged version goes directly to
			// NetGetScInfo.
			try
			{
				String xml = XmlGenerate.SubUidGeneraXml("112",
						SuperApp.MYMCN);
				SuperClient.GetInstance().Send(xml);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			// 群组列表已经查询过，继续请求下一项
			NetGetScInfo();
		}
	}

	// 车队数据库全部删除掉,直接全部获取
	private void NetGetScInfo()
	{
		try
		{
			// Rows with extension5 "1" are removed every time before 136 is sent, so that data is
			// always fetched again and never kept from an earlier launch.
			SQLiteDatabaseDao.getInstance(LogoActivity.this).DeleteValue(
					"reservedfour", "extension5=?", new String[] { "1" });
			String xml = XmlGenerate.SubUidGeneraXml("136", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(xml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//公众号请求信息列表
	private void NetGetPsInfo()
	{
		try
		{
			String xml = XmlGenerate.SubUidGeneraXml("140", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(xml);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads MYMCN from "myinfo" before building the 109 request, whose success (code 8) ends the
	 * chain in jumpTab.
	 */
	private void MyInfoXml()
	{
		dvInfo.getString("myinfov", "");
		try
		{
			SharedPreferences getinfo = this.getSharedPreferences(
					"myinfo", Context.MODE_PRIVATE); // 存在就读取，不存在就新建
			SuperApp.MYMCN = getinfo.getString("mcn", ""); // 读取信息
			
			String xml = XmlGenerate.SubUidGeneraXml("109", SuperApp.MYMCN);
			SuperClient.GetInstance().Send(xml);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void Connect()
	{
	}

	@Override
	public void Error(Exception ex)
	{

	}

	@Override
	public void DisConnect()
	{
	}

	/**
	 * finish removes this screen, so Back from login does not return here.
	 */
	private void jumpLogin()
	{
		// 跳转至登陆界面
		Intent it = new Intent(this, UserLoginActivity.class);
		startActivity(it);
		finish();
	}

	/**
	 * Opens the main screen through an implicit intent, so whichever activity declares this
	 * action, category, data and type receives it. finish then takes this screen off the back
	 * stack.
	 */
	private void jumpTab()
	{
		// 跳转至Tab主界面
		Intent it = new Intent();
		it.setAction("com.superntbh.action");
		it.addCategory("com.superh.category.ntb");
		it.setDataAndType(Uri.parse("lntbh://www.host.example/pntbh"),
				"pntbh/people");
		startActivity(it);
		finish();
	}

	/**
	 * Opens TestActivity and closes this screen.
	 */
	private void jumpTest()
	{
		Intent intent = new Intent(LogoActivity.this, TestActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void LocationConnect()
	{
		
	}
	/**
	 * Replies from the location client, including the answer to the query sent at startup, are not
	 * acted on in this activity.
	 */
	@Override
	public void LocationReceive(String xml)
	{
		
	}
	@Override
	public void LocationError(Exception ex)
	{
		
	}
	@Override
	public void LocationDisConnect()
	{
		
	}
}
