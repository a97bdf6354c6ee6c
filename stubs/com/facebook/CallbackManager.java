// Stand-in for the Facebook SDK's callback manager (not available here): the stand-in login and
// share answer at once, so no activity result is left for it to handle.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
