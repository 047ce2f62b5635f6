// Stand-in for the publisher SDK's completion callback.
package com.quabelia.psgn;

import java.util.HashMap;

public interface PSGNHandler {
	void onComplete(HashMap valuesIn);
	void onFail(HashMap valuesIn);
}
