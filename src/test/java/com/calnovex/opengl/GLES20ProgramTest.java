/*
 * Builds a GLES20Program under Robolectric and checks that attribute indices follow the order of
 * the array passed in, not the enum's declaration order.
 */
package com.calnovex.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLES20ProgramTest {

    /**
     * One enum supplies both attribute and uniform names, each prefixed with a_.
     */
    private enum Name implements Attribute, Uniform {
        POSITION, NORMAL, COLOR, MATRIX;

        @Override
        public String getName() {
            return "a_" + name();
        }
    }

    @Test
    public void attributesAreBoundToTheirIndexBeforeLinking() {
        final GLES20Program program = new GLES20Program("vertex", "fragment",
                new Attribute[] {Name.COLOR, Name.POSITION, Name.NORMAL}, new Uniform[] {Name.MATRIX});
        assertNotEquals(0, program.handle);
        // COLOR, declared third, takes index 0 because it comes first in the array.
        assertEquals(0, (int) program.attributes.get(Name.COLOR));
        assertEquals(1, (int) program.attributes.get(Name.POSITION));
        assertEquals(2, (int) program.attributes.get(Name.NORMAL));
        assertEquals(1, program.uniforms.size());
    }
}
