// Stand-in for the sign-in service's one-key login page (a sign-in service, not rebuilt): it answers at once with
// result code 3 and a new token in the extra "oneKeyToken".
package onekey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class OneKeyLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(3, new Intent().putExtra("oneKeyToken", UUID.randomUUID().toString()));
        finish();
    }
}
