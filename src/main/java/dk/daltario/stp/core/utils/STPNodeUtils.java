/*
 * Groups the string codes for node type, sort, view and repeat options as interface constants.
 */
package dk.daltario.stp.core.utils;

public class STPNodeUtils {
    public interface CreateType{
        String ARTICLES = "docArticle";
        String ACTIVITIES = "docEvent";
    }

	/**
	 * Shares "a-z" and "random" with Sorting, and "date" here equals Sorting.DATE_DESC.
	 */
	public interface SortOption{
		String RANDOM = "random";
		String DATE = "date";
		String AZ = "a-z";
	}

	public interface ViewOption{
		String LIST = "list";
		String DAY = "day";
		String WEEK = "week";
		String MONTH = "month";
		String CATEGORY = "kategori";
	}

	/**
	 * Plain string codes; the day counts exist only in the constant names.
	 */
	public interface RepeatPeriod{
		String NOT_REPEATABLE = "not_repeatable";
		String WEEK = "weekly";
		String EVERY_14_DAYS = "every2weeks";
		String EVERY_21_DAYS = "every3weeks";
		String EVERY_28_DAYS = "every4weeks";
		String MONTH = "monthly";
		String YEAR = "yearly";
	}

    public interface Sorting {
        String DATE_ASC = "date_asc";
        String DATE_DESC = "date";
        String ALPHABET = "a-z";
        String RANDOM = "random";
    }
}
