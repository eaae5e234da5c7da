/*
 * Checks operator combinators (currying, composition and suspension), plane reductions and
 * subscripts on a two-pixel three-plane image, and Numeric and Bool arithmetic, each by comparing
 * one result.
 */
package com.c3d.operators;

import com.c3d.image.FloatImage;
import com.c3d.image.Jimage;
import com.c3d.util.atomic.Bool;
import com.c3d.util.atomic.Numeric;
import com.c3d.util.atomic.Universal;
import org.junit.Test;

import static org.junit.Assert.*;

public class OperatorsTest {
    final Numeric two = new Numeric(2), five = new Numeric(5);
    final Jimage rgb = new FloatImage(new float[][]{{0.1f, 0.2f}, {0.3f, -0.4f}, {0.05f, 0.5f}}, 2, 1);

    @Test
    public void curriedComposedAndSuspended() {
        assertEquals(new Numeric(7), new Curried(Doperator.PLUS, two).apply(five));
        // A value given first becomes the left operand: 2 - 5 = -3.
        assertEquals(new Numeric(-3), new Curried(two, Doperator.MINUS).apply(five));
        Jimage brighter = (Jimage) new Curried(Doperator.PLUS, new Numeric(0.25)).apply(rgb);
        assertEquals(0.45f, brighter.fpixel(1, 0, 0), 1e-6);
        // 2 - (5 * 5)
        assertEquals(new Numeric(-23), new Dcomposed(Doperator.MINUS, new Square()).apply(two, five));
        // The second operator runs first: (5 + 2) * 2 = 14, where the other order would give 12.
        assertEquals(new Numeric(14), new Mcomposed(new Curried(Doperator.TIMES, two), new Curried(Doperator.PLUS, two)).apply(five));
        Suspended s = new Suspended(Doperator.MINUS, two, five);
        // Evaluation yields 5 - 2 = 3, the second operand minus the first.
        assertEquals(new Numeric(3), s.eval());
        // The suspension takes part in arithmetic as its value: 3 + 1 = 4.
        assertEquals(new Numeric(4), s.plus(new Numeric(1)));
        assertEquals(new Numeric(-5), new Nsuspended(new MonadNegation(), new Suspended(five)).eval());
    }

    @Test
    public void reduceAndRelImageOverPlanes() {
        Jimage sum = (Jimage) new Reduce(Doperator.PLUS).apply(rgb);
        assertEquals(1, sum.planes);
        // Planes are summed per pixel: 0.1 + 0.3 + 0.05 = 0.45 and 0.2 - 0.4 + 0.5 = 0.3.
        assertEquals(0.45f, sum.fpixel(0, 0, 0), 1e-6);
        assertEquals(0.3f, sum.fpixel(1, 0, 0), 1e-6);
        // Reducing a plain number yields undefinedValue.
        assertSame(Universal.undefinedValue, new Reduce(Doperator.PLUS).apply(five));
        assertEquals(3, ((Numeric) new Arity().apply(rgb)).intValue());

        RelImage planeOf = new RelImage(rgb);
        // Applied to a number, RelImage returns that plane of rgb; a Bool comes back as the same
        // object.
        assertEquals(-0.4f, ((Jimage) planeOf.apply(new Numeric(1))).fpixel(1, 0, 0), 0f);
        assertSame(Bool.True, planeOf.apply(Bool.True));
        assertEquals(0.5f, ((Jimage) new Subscript().apply(rgb, two)).fpixel(1, 0, 0), 0f);
    }

    @Test
    public void numericAndBoolArithmetic() {
        assertEquals(new Numeric(10), five.times(two));
        // Division is not integer division: 5 / 2 is 2.5.
        assertEquals(new Numeric(2.5), five.divide(two));
        assertSame(Universal.undefinedValue, five.minus(Bool.True));
        assertEquals(new Numeric(5), new Numeric(-5).modulus());
        assertEquals("?", new Numeric().toString());
        assertEquals("5", five.toString('i'));
        assertTrue(((Bool) Doperator.LT.apply(two, five)).value);
        assertFalse(((Bool) Doperator.EQ.apply(two, five)).value);
        assertSame(five, two.max(five));

        // On Bools, plus acts as or and times as and, while minus is undefined.
        assertSame(Bool.True, Bool.False.plus(Bool.True));
        assertSame(Bool.False, Bool.False.times(Bool.True));
        assertEquals(Bool.True, Bool.True.times(new Numeric(1)));
        assertTrue(Bool.False.lessthan(Bool.True));
        assertSame(Universal.undefinedValue, Bool.True.minus(Bool.True));
        assertEquals(new Numeric(7), new TableMap(new int[]{4, 7}).apply(new Numeric(1)));
        // Index 1 maps to 7; five lies outside the two-entry table and comes back as an equal
        // value.
        assertEquals(five, new TableMap(new int[]{4, 7}).apply(five));
    }
}
