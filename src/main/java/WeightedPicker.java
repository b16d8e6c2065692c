import java.util.Random;

public final class WeightedPicker {
    private static final Random random = new Random();

    // Picks a row at random, each with the weight of the sum of its numbers; a null row weighs
    // nothing. A null table, or one that weighs nothing, gives 0.
    public static int pick(int[][] weights) {
        if (weights == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weight(weights[i]);
        }
        if (total <= 0) {
            return 0;
        }
        int r = random.nextInt(total);
        for (int i = 0; i < weights.length; i++) {
            r -= weight(weights[i]);
            if (r < 0) {
                return i;
            }
        }
        return 0;
    }

    private static int weight(int[] row) {
        int sum = 0;
        if (row != null) {
            for (int i = 0; i < row.length; i++) {
                sum += row[i];
            }
        }
        return sum;
    }
}
