/*
 * Builds the personal tab titled "我". On view creation it inflates the profile layout, sends every
 * tappable row and the title add icon to one click handler, and shows either the saved user name
 * or the login and register prompts. The handler maps each view id to an activity, to the update
 * check, or to a popup whose two entries use the same handler and send users with no saved name to
 * login instead. The update check issues an HTTP GET, parses the reply with Gson, and hands off to
 * UpdateManager only when the status is "0". Two static helpers read the installed version code
 * and version name.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.GrantActivity;
import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.activity.MyLockListActivity;
import cn.elnetia.parking.activity.RegisterActivity;
import cn.elnetia.parking.activity.SuggestActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.DensityUtil;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;
import cn.elnetia.parkinglock.utils.UpdateManager;

import com.tallalix.zxing.activity.CaptureActivity;
import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Acts as the click listener for its own rows and for the popup's entries, so clicks from both
 * reach onClick.
 */
public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    private TextView title;
    private RelativeLayout r_scan;
    private RelativeLayout blue_list;

    private RelativeLayout sys_setLayout; //使用说明
    private RelativeLayout about_device; //关于软件

    private RelativeLayout updateLayout; //检查更新

    private TextView login;
    private TextView register;

    private TextView username_phone;
    private ImageView line;

    /**
     * Holds the title bar's add icon. It is also the anchor view that showPopupWindow positions
     * the popup against.
     */
    private View add_pop;
    /**
     * Null until the first popup is opened. showPopupWindow builds a new window on each open, and
     * onClick dismisses it before handling a popup entry.
     */
    private PopupWindow warWindow;

    private ImageView back;

    private ImageView logo;


    /**
     * A new UpdateManager is created every time the server replies with status "0".
     */
    private UpdateManager mUpdateManager;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_fragment, container, false);
        title = (TextView) view.findViewById(R.id.title_title);
        title.setText("我");
        login = (TextView) view.findViewById(R.id.person_login);
        login.setOnClickListener(this);
        register = (TextView) view.findViewById(R.id.person_register);
        register.setOnClickListener(this);
        line = (ImageView) view.findViewById(R.id.one_line);
        r_scan = (RelativeLayout) view.findViewById(R.id.scan_lock);
        r_scan.setOnClickListener(this);
        blue_list = (RelativeLayout) view.findViewById(R.id.lock_list);

        blue_list.setOnClickListener(this);

        sys_setLayout = (RelativeLayout) view.findViewById(R.id.person_intrduce);
        sys_setLayout.setOnClickListener(this);
        about_device = (RelativeLayout) view.findViewById(R.id.person_verson);
        about_device.setOnClickListener(this);

        updateLayout = (RelativeLayout) view.findViewById(R.id.update_list);
        updateLayout.setOnClickListener(this);

        username_phone = (TextView) view.findViewById(R.id.username_show);
        add_pop = (ImageView) view.findViewById(R.id.title_add);
        add_pop.setOnClickListener(this);
        // The shared title bar shows the add icon on this tab and hides the back arrow.
        add_pop.setVisibility(View.VISIBLE);

        back = (ImageView) view.findViewById(R.id.title_back);
        back.setVisibility(View.GONE);


        // The saved user is read only here, when the view is created. Nothing else in this class
        // refreshes the name or login rows afterwards.
        String sp = ShareDataTool.getUser(getActivity()).toString();
        Log.e("asd", "sp========" + sp);
        // An empty saved user selects the logged-out layout: the name is hidden and login,
        // register and their divider are shown. Any other value shows the name and hides those
        // three views.
        if (!ToosUtils.isStringNotEmpty(sp)) {
            username_phone.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            register.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            username_phone.setVisibility(View.VISIBLE);
            username_phone.setText(ShareDataTool.getUser(getActivity()));
            login.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_login:  //登录
                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent2);
                break;
            case R.id.person_register: //注册
                Intent intent1 = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.scan_lock:   //扫码锁车
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.lock_list:   //蓝牙锁车
                Intent intent4 = new Intent(getActivity(), MyLockListActivity.class);
                startActivity(intent4);
                break;
            // Logs the installed version code, then starts the server check. The version code is
            // not sent; the request's query string carries its own fixed version parameter.
            case R.id.update_list:
                getVerCode(getActivity());
                String versonString = String.valueOf(getVerCode(getActivity()));
                Log.e("asd", "版本号"+versonString);
                checkUpdate();
                break;
            case R.id.person_intrduce:
                Intent inten3 = new Intent(getActivity(), SuggestActivity.class);
                startActivity(inten3);
                break;
            case R.id.person_verson:  //关于锁车
                Intent inten4 = new Intent(getActivity(), SysActivity.class);
                startActivity(inten4);
                break;
            // Both popup entries dismiss the popup first. A non-empty saved user then opens the
            // target screen; otherwise LoginActivity opens instead.
            case R.id.pop_serser_war:  //扫码锁车
                warWindow.dismiss();
                if (ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity())))
                {
                    Intent intent11 = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent11);
                } else {
                    Intent intent12 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent12);
                }

                break;
            case R.id.pop_shouquan_war:  //点开授权界面
                warWindow.dismiss();
                if (ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity())))
                {
                    Intent intent21 = new Intent(getActivity(), GrantActivity.class);
                    startActivity(intent21);
                } else {
                    Intent intent22 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent22);
                }
                break;
            // Tapping the add icon toggles the popup: the first tap shows it and the next tap
            // dismisses it.
            case R.id.title_add:
                showPopupWindow();
                break;
            default:
                break;
        }
    }


    /**
     * 检查更新
     */
    private void checkUpdate() {
        Log.e("asd","更新");
        // The request sends no parameters beyond those already in the query string. The result
        // arrives asynchronously through the callback, on success or on failure.
        RequestParams rp = new RequestParams();
        HttpUtils utils = new HttpUtils();
        // The timeout is given in milliseconds, so 20000 allows 20 seconds.
        utils.configTimeout(20000);
        utils.send(HttpRequest.HttpMethod.GET,"http://192.168.1.109:9999/tcsw/servlet/ParklockServlet?search_type=updateAppVersion&search_version=1", rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("asd",response.result);
                Gson gson = new Gson();
                // If the body is empty, Gson returns null and reading statusCode throws. A
                // malformed body also throws. Both cases end in the catch below and show the
                // generic failure toast.
                LoginState state = null;
                try {
                    state = gson.fromJson(response.result, LoginState.class);
                    // Only status "0" moves on to UpdateManager's own update check. Every other
                    // status is reported to the user.
                    if ("0".equals(state.statusCode)) {
                        mUpdateManager = new UpdateManager(getActivity());
                        //检测软件更新
                        mUpdateManager.checkUpdateInfo();
                    } else {
                        // Prefixing the message with an empty string means a missing message shows
                        // as the text "null" instead of failing.
                        Toast.makeText(getActivity(), "" + state.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ToastUtils.displayFailureToast(getActivity());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network errors and timeouts show the same generic failure toast as a bad reply.
                ToastUtils.displayFailureToast(getActivity());
            }
        });

    }


    private void showPopupWindow() {
        // If the popup is already showing, it is dismissed and the method returns. In every other
        // case a new popup is inflated and shown.
        if (warWindow != null && warWindow.isShowing()) {
            warWindow.dismiss();
            return;
        } else {
            //初始化一个弹框
            LayoutInflater inflaterDl = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);//得到一个LayoutInfalter对象用来导入我们自己写的Layout
            View layout = inflaterDl.inflate(R.layout.popwindow_war, null);
            View searcher = layout.findViewById(R.id.pop_serser_war);
            View shouquaner = layout.findViewById(R.id.pop_shouquan_war);
            // The popup entries use this fragment as their listener, so their ids are handled in
            // onClick.
            searcher.setOnClickListener(this);
            shouquaner.setOnClickListener(this);
            warWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The window is not focusable and accepts outside touches. Together with the
            // background drawable set below, this lets a touch outside the popup dismiss it.
            warWindow.setFocusable(false);
            warWindow.setOutsideTouchable(true);

            warWindow.setBackgroundDrawable(new BitmapDrawable());
            warWindow.update();
            // Places the popup at the top-right of the window that holds the anchor. The x offset
            // is 1 dp and the y offset is 64 dp, both converted to pixels by DensityUtil.dip2px.
            warWindow.showAtLocation(add_pop, Gravity.TOP | Gravity.RIGHT, DensityUtil.dip2px(getActivity(), 1), DensityUtil.dip2px(getActivity(), 64));//PopupwWndow显示
        }
    }



    //获取应用程序版本(versionCode)

    public static int getVerCode(Context context) {

        // Returns -1 if the fixed package name below cannot be found.
        int verCode = -1;

        try {

            // The package is looked up by a hard-coded name, not by the context's own package
            // name.
            verCode = context.getPackageManager().getPackageInfo("com.example.parkinglock", 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            Log.e("asd", e.getMessage());

        }
        return verCode;
    }

    //获取应用程序版本(versionName)

    public static String getVerName(Context context) {

        // Returns an empty string if the package lookup fails.
        String verName = "";

        try {

            verName = context.getPackageManager().getPackageInfo("com.example.parkinglock", 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

            Log.e("asd", e.getMessage());

        }

        return verName;

    }
}
