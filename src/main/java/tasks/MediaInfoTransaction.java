package tasks;

import java.util.List;
import java.util.concurrent.Callable;

import database.AppDatabase;
import database.EntityAdapter;

/**
 * Runs one batch write on source's database inside its own transaction; kind picks the insert
 * adapter or one of two update adapters.
 */
public final class MediaInfoTransaction implements Callable {
    // 0 inserts the rows, 1 and any other value write them through one of the two update adapters
    public final int kind;
    public final MediaInfoDao source;
    public final List args;

    @Override
    public final Object call() {
        // Case 0 returns the list of inserted row ids; every other case returns the updated-row
        // count from executeWrite.
        switch (kind) {
            case 0: {
                ((AppDatabase) source.database).beginTransaction();
                List list;
                try {
                    // setTransactionSuccessful runs only if the adapter returns, so an exception
                    // here rolls the whole batch back in endTransaction.
                    list = ((EntityAdapter) source.insertAdapter).insertAndReturnIdsList(args);
                    ((AppDatabase) source.database).setTransactionSuccessful();
                }
                finally {
                    ((AppDatabase) source.database).endTransaction();
                }
                return list;

            }
            case 1: {
                return executeWrite();
            }
            default: {
                return executeWrite();
            }
        }
    }

    public MediaInfoTransaction(MediaInfoDao source, List args, int kind) {
        this.kind = kind;
        this.source = source;
        this.args = args;
    }

    /**
     * Any kind other than 1, including 0 when called directly, writes through
     * secondUpdateAdapter.
     */
    public final Integer executeWrite() {
        switch (kind) {
            case 1: {
                Integer count;
                ((AppDatabase) source.database).beginTransaction();
                try {
                    count = ((EntityAdapter) source.updateAdapter).handleMultiple(this.args);
                    ((AppDatabase) source.database).setTransactionSuccessful();
                }
                finally {
                    ((AppDatabase) source.database).endTransaction();
                }
                return count;
            }
            default: {
                Integer count;
                ((AppDatabase) source.database).beginTransaction();
                try {
                    count = ((EntityAdapter) source.secondUpdateAdapter).handleMultiple(this.args);
                    ((AppDatabase) source.database).setTransactionSuccessful();
                }
                finally {
                    ((AppDatabase) source.database).endTransaction();
                }
                return count;
            }

        }
    }
}
