package nornevioextra;

import org.nornevio.core.annotation.Job;

/** A type outside the packages that are always scanned. */
@Job
public class ExtraJob {
}
