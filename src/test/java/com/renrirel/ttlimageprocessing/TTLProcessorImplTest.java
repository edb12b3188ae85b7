package com.renrirel.ttlimageprocessing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renrirel.imageprocessing.TTLResult;
import com.renrirel.imageprocessing.Usefulness;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The external flash's TTL sequence: the first preflash diff follows the camera EV, each round's result moves it,
 * and the sequence ends on a good result, at a limit of the diff range, or after the fourth round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTLProcessorImplTest {
    /**
     * The EV of each run is counted up from this exposure.
     */
    private static final Exposure MIN = new Exposure(100, 1000.0);

    /** Runs a sequence at the given EV above the minimum, diff range 0..4; returns the diff each round used. */
    private static List<Double> diffsOfRounds(int ev, Usefulness... results) throws Exception {
        ArrayDeque<Usefulness> queue = new ArrayDeque<>(Arrays.asList(results));
        List<Double> diffs = new ArrayList<>();
        FlashInformationProvider flash = new FlashInformationProvider() {
            @Override public double getFlashEnergy_kIfJnKk(double shift, double shutterSpeed) { return 1.0; }
            @Override public FlashIntensityDiff getIntensityDiff() { return new FlashIntensityDiff(0.0, 4.0); }
        };
        // Each analysed round takes the next queued result; a round beyond the given results makes
        // removeFirst throw NoSuchElementException.
        TTLProcessorImpl processor = new TTLProcessorImpl(new PreflashCalculatorImpl(),
                pair -> new TTLResult(20.0, 100.0, queue.removeFirst()),
                new TTLResultsAnalyzerFactory(new PreflashCalibrationCalculatorFactory()));
        // Each EV doubles the second value, so EV 11 gives 1000 * 2048.
        Exposure exposure = new Exposure(100, 1000.0 * (1 << ev));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> processor.runTTLSequence(
                exposure, flash, new CameraCharacteristics(MIN, new Exposure(3200, 1e9)), (exp, diff, c) -> {
                    // Records the diff each round is captured with, in round order.
                    diffs.add(diff);
                    return new ImagePair(new byte[4], new byte[4], 35, 2, 2, null);
                }, cont));
        // A result left over means the sequence ended sooner than the test expects.
        assertEquals("every given result was used", 0, queue.size());
        return diffs;
    }

    @Test
    public void aLowResultRaisesTheDiffAndAnOvershootStepsBackHalfTheLastStep() throws Exception {
        // EV 11 lies 6/8 into the defined range 5..13: 4 + 6 * (0 - 4) / 8 = 1.
        // Low at half the target: 1 + 2 * 0.5 = 2; then high after low: 2 - 0.5 * |1 - 2| = 1.5; then good.
        assertEquals(Arrays.asList(1.0, 2.0, 1.5), diffsOfRounds(11,
                new Usefulness.PxLow(68.0, 136.0), new Usefulness.PxHigh(0.1), Usefulness.Good.INSTANCE));
    }

    @Test
    public void theFourthRoundEndsTheSequenceWhateverItsResult() throws Exception {
        Usefulness low = new Usefulness.PxLow(119.0, 136.0); // distance 0.125: each round adds 0.25
        // This run starts at 1, as at EV 11 above, and ends after the fourth round though the
        // result is still low.
        assertEquals(Arrays.asList(1.0, 1.25, 1.5, 1.75), diffsOfRounds(11, low, low, low, low));
    }

    @Test
    public void belowTheDefinedEvTheMaxDiffIsUsedAndALowResultThereEnds() throws Exception {
        // EV 2 is below 5, so the start is the max diff 4, which a low result cannot raise.
        assertEquals(Arrays.asList(4.0), diffsOfRounds(2, new Usefulness.PxLow(68.0, 136.0)));
    }

    @Test
    public void aBadResultBelowTheMaxRaisesTheDiffByThreeCappedAtTheMax() throws Exception {
        Usefulness bad = new Usefulness.Bad(new Usefulness.Reason.NoFlash(0.0));
        // EV 9, the middle of the range, starts at 2; 2 + 3 is capped at 4, and a bad result at the max ends.
        assertEquals(Arrays.asList(2.0, 4.0), diffsOfRounds(9, bad, bad));
    }

    @Test
    public void aboveTheDefinedEvTheMinDiffIsUsedAndAHighResultThereEnds() throws Exception {
        // EV 14 is above 13, so the start is the min diff 0, which a high result cannot lower.
        assertEquals(Arrays.asList(0.0), diffsOfRounds(14, new Usefulness.PxHigh(0.5)));
    }
}
