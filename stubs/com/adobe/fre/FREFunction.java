// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: a function AIR calls by name.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
