package com.galrero.uimanager.data.tools;

import java.util.Calendar;

/**
 * Option pricing for the option screens: Black-Scholes for stock options (isFuture 0) and
 * Black-76 for futures options (isFuture 2), their Greeks, the implied volatility, and the
 * chance that the underlying ends inside a price range. cp is 0 for a call, 1 for a put; vol
 * and r are yearly fractions; t is the time to expiry in years.
 */
public class PbFinanceModel
{
    /**
     * One hour in years, which is 1/8760. GetPIRProbability uses it as the shortest time, so sd
     * never reaches 0 at or after expiry.
     */
    private static final double MIN_T = 1.0 / 365 / 24;

    /** Years from the first date to the second (days / 365; negative when already past). */
    public static double TimeDruation2Years(int y1, int m1, int d1, int y2, int m2, int d2)
    {
        // For example, 2024-01-01 to 2024-07-01 is 182 days, or 182 / 365 ≈ 0.4986 years.
        return TimeDruation2Days(y1, m1, d1, y2, m2, d2) / 365.0;
    }

    /** Whole days from the first date to the second. */
    public static int TimeDruation2Days(int y1, int m1, int d1, int y2, int m2, int d2)
    {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(y1, m1 - 1, d1);
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(y2, m2 - 1, d2);
        long ms = to.getTimeInMillis() - from.getTimeInMillis();
        // Rounded, not truncated, because a daylight-saving change in the default time zone can
        // make a day 23 hours long. That gives 0.958 days, which rounds to 1.
        return (int) Math.round(ms / 86400000.0);
    }

    private static boolean isFutures(int isFuture)
    {
        // Any value other than 2, not only 0, is priced as a stock option.
        return isFuture == 2;
    }

    /** Standard normal cumulative distribution. */
    private static double cnd(double x)
    {
        // Abramowitz and Stegun 26.2.17
        double k = 1.0 / (1.0 + 0.2316419 * Math.abs(x));
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        double value = 1.0 - npd(x) * poly;
        // The approximation is evaluated for |x|. For negative x the result uses the symmetry
        // N(-x) = 1 - N(x).
        return x >= 0 ? value : 1.0 - value;
    }

    /** Standard normal density. */
    private static double npd(double x)
    {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    /** d1 and d2 of the model; stock options carry r as the drift, futures none. */
    private static double[] d1d2(int isFuture, double s, double k, double vol, double r, double t)
    {
        // With a carry of 0 this is the Black-76 d1: (ln(F/K) + vol²t/2) / (vol√t).
        double carry = isFutures(isFuture) ? 0 : r;
        double sqrtT = Math.sqrt(t);
        double d1 = (Math.log(s / k) + (carry + vol * vol / 2) * t) / (vol * sqrtT);
        return new double[]{d1, d1 - vol * sqrtT};
    }

    private static boolean invalid(double s, double k, double vol, double t)
    {
        return s <= 0 || k <= 0 || vol <= 0 || t <= 0;
    }

    public static double GetOptionBSPrice(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (s <= 0 || k <= 0)
        {
            return 0;
        }
        if (t <= 0 || vol <= 0)
        {
            // At or past expiry, or with zero volatility, the price is the undiscounted intrinsic
            // value. For example, a call with s=105 and k=100 gives 5, and a put gives 0.
            double intrinsic = cp == 0 ? s - k : k - s;
            return Math.max(0, intrinsic);
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double discount = Math.exp(-r * t);
        // Black-76 discounts the futures price as well as the strike.
        double spot = isFutures(isFuture) ? s * discount : s;
        if (cp == 0)
        {
            return spot * cnd(d[0]) - k * discount * cnd(d[1]);
        }
        return k * discount * cnd(-d[1]) - spot * cnd(-d[0]);
    }

    public static double GetOptionDelta(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (invalid(s, k, vol, t))
        {
            return 0;
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double scale = isFutures(isFuture) ? Math.exp(-r * t) : 1;
        // The put delta N(d1) - 1 equals -N(-d1).
        return cp == 0 ? scale * cnd(d[0]) : scale * (cnd(d[0]) - 1);
    }

    public static double GetOptionGamma(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (invalid(s, k, vol, t))
        {
            return 0;
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double scale = isFutures(isFuture) ? Math.exp(-r * t) : 1;
        // cp is not used because gamma is the same for a call and a put.
        return scale * npd(d[0]) / (s * vol * Math.sqrt(t));
    }

    /** Change of the price over one calendar day. */
    public static double GetOptionTheta(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (invalid(s, k, vol, t))
        {
            return 0;
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double discount = Math.exp(-r * t);
        double theta;
        if (isFutures(isFuture))
        {
            double decay = -s * discount * npd(d[0]) * vol / (2 * Math.sqrt(t));
            theta = cp == 0
                    ? decay + r * s * discount * cnd(d[0]) - r * k * discount * cnd(d[1])
                    : decay - r * s * discount * cnd(-d[0]) + r * k * discount * cnd(-d[1]);
        }
        else
        {
            double decay = -s * npd(d[0]) * vol / (2 * Math.sqrt(t));
            theta = cp == 0
                    ? decay - r * k * discount * cnd(d[1])
                    : decay + r * k * discount * cnd(-d[1]);
        }
        // The yearly theta is divided by 365 calendar days, not by trading days.
        return theta / 365;
    }

    /** Change of the price for one percentage point of interest rate. */
    public static double GetOptionRho(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (invalid(s, k, vol, t))
        {
            return 0;
        }
        if (isFutures(isFuture))
        {
            // In Black-76, r enters only through the common discount factor, so dPrice/dr = -t ×
            // price.
            return -t * GetOptionBSPrice(cp, isFuture, s, k, vol, r, t) / 100;
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double discount = Math.exp(-r * t);
        double rho = cp == 0 ? k * t * discount * cnd(d[1]) : -k * t * discount * cnd(-d[1]);
        return rho / 100;
    }

    /** Change of the price for one percentage point of volatility. */
    public static double GetOptionVega(int cp, int isFuture, double s, double k, double vol, double r, double t)
    {
        if (invalid(s, k, vol, t))
        {
            return 0;
        }
        double[] d = d1d2(isFuture, s, k, vol, r, t);
        double scale = isFutures(isFuture) ? Math.exp(-r * t) : 1;
        // Vega per 1.00 of volatility, divided by 100.
        return scale * s * npd(d[0]) * Math.sqrt(t) / 100;
    }

    /**
     * The volatility at which the model price equals price, by bisection between 0.1% and 500%;
     * 0 when price is outside the prices the model can give.
     */
    public static double GetImpliedVolatility(int cp, int isFuture, double s, double k, double vol, double r, double t, double price)
    {
        // The vol argument is not used. The search always starts from 0.001 and 5.0.
        if (s <= 0 || k <= 0 || t <= 0 || price <= 0)
        {
            return 0;
        }
        double low = 0.001;
        double high = 5.0;
        double pLow = GetOptionBSPrice(cp, isFuture, s, k, low, r, t);
        double pHigh = GetOptionBSPrice(cp, isFuture, s, k, high, r, t);
        // The model price rises with volatility. A price below the 0.1% price or above the 500%
        // price has no solution, so the method returns 0.
        if (price < pLow || price > pHigh)
        {
            return 0;
        }
        // 100 halvings shrink the 4.999-wide interval far below double precision. In practice the
        // 1e-7 price match ends the loop first.
        for (int i = 0; i < 100; i++)
        {
            double mid = (low + high) / 2;
            double p = GetOptionBSPrice(cp, isFuture, s, k, mid, r, t);
            if (Math.abs(p - price) < 1e-7)
            {
                return mid;
            }
            if (p < price)
            {
                low = mid;
            }
            else
            {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    /**
     * Chance that the underlying, now at s, is between lower and upper at expiry, with a
     * lognormal price (drift r for stocks, none for futures).
     */
    public static double GetPIRProbability(int isFuture, double s, double upper, double lower, double vol, double r, double t)
    {
        if (s <= 0 || vol <= 0)
        {
            return 0;
        }
        double time = Math.max(t, MIN_T);
        double drift = isFutures(isFuture) ? 0 : r;
        double mean = Math.log(s) + (drift - vol * vol / 2) * time;
        double sd = vol * Math.sqrt(time);
        // An upper bound of 0 or less makes hi 0, so the result is 0. A lower bound of 0 or less
        // means there is no lower bound.
        double hi = upper <= 0 ? 0 : cnd((Math.log(upper) - mean) / sd);
        double lo = lower <= 0 ? 0 : cnd((Math.log(lower) - mean) / sd);
        // Clamped, so upper < lower gives 0 rather than a negative value.
        return Math.max(0, hi - lo);
    }
}
