/*
 * Checks that loading the extension through Host exposes its created context as a static field,
 * that this context has no functions, and that disposing clears the field.
 */
package com.elsarix.extension.androidx.exifinterface;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ExifInterfaceExtensionTest {

    @Test
    public void loadsWithAContextOfNoFunctions() {
        Host air = new Host(new exifinterfaceExtension());
        assertSame(exifinterfaceExtension.context, air.context);
        assertTrue(air.context.getFunctions().isEmpty());
        air.dispose();
        assertNull(exifinterfaceExtension.context);
    }
}
