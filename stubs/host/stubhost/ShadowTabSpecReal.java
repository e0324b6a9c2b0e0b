// Host part (Robolectric): lets the real TabHost.TabSpec code run instead of Robolectric's fake.
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}
