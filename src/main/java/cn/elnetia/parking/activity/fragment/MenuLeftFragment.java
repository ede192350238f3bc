/*
 * Fills the side menu: it shows the stored user's phone number in the login label and opens a
 * different activity for each of the four menu rows. Taps on the login label reach onClick but
 * match no case, so they do nothing.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnetia.parking.activity.ParkRecordActivity;
import cn.elnetia.parking.activity.ProduceActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parking.activity.UserLockActivity;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;

public class MenuLeftFragment extends Fragment implements View.OnClickListener{

    private RelativeLayout plate_record;
    private RelativeLayout plate_introduce;
    private RelativeLayout plate_manage;
    private RelativeLayout system_set;
    private TextView login_name;
    public boolean login_state=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, container, false);
        login_name= (TextView) view.findViewById(R.id.person_login);
        plate_record= (RelativeLayout) view.findViewById(R.id.mune_warrant);
        plate_introduce= (RelativeLayout) view.findViewById(R.id.menu_produce);
        plate_manage= (RelativeLayout) view.findViewById(R.id.menu_plate);
        system_set= (RelativeLayout) view.findViewById(R.id.menu_system);

        login_name.setOnClickListener(this);
        plate_introduce.setOnClickListener(this);
        plate_manage.setOnClickListener(this);
        plate_record.setOnClickListener(this);
        system_set.setOnClickListener(this);

        // Set to true on every view creation, whether or not a user is stored.
        login_state=true;

        // TextUtils.isEmpty covers both null and empty; in either case the label keeps the text
        // from the layout.
        String phoneNum= ShareDataTool.getUser(getActivity());
        if (!TextUtils.isEmpty(phoneNum)){
            login_name.setText(phoneNum);
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        // Rows open activities by view id, not by field name. mune_warrant (plate_record) opens
        // UserLockActivity, and menu_plate (plate_manage) opens ParkRecordActivity. menu_produce
        // opens ProduceActivity, and menu_system opens SysActivity.
        switch (v.getId()){
          case R.id.mune_warrant:
              Intent intent=new Intent(getActivity(), UserLockActivity.class);
              startActivity(intent);
              break;
            case R.id.menu_produce:
                Intent intent2=new Intent(getActivity(), ProduceActivity.class);
                startActivity(intent2);
                break;
            case R.id.menu_plate:
                Intent intent4=new Intent(getActivity(), ParkRecordActivity.class);
                startActivity(intent4);
                break;
            case R.id.menu_system:
                Intent intent3=new Intent(getActivity(), SysActivity.class);
                startActivity(intent3);
                break;
            // The login label and any other view end here without action.
            default:
                break;
        }
    }
}
