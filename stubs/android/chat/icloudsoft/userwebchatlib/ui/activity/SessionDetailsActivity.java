package chat.icloudsoft.userwebchatlib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the icloudsoft web-chat screen (SDK not served by any registry; the chat service is
 * not rebuilt). It shows that online service cannot be reached; back closes it.
 */
public class SessionDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setText("在线客服暂不可用，请拨打客服电话");
        setContentView(tv);
    }
}
