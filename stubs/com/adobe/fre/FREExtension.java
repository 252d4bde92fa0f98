// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: the class AIR loads for an extension.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
