/*
 * Checks that the custom write strategy turns a record value into an upsert whose filter uses the
 * value's email as _id and whose update nests the whole value under its eventType, and that bad
 * input throws.
 */
package custom.writestrategy;

import static org.junit.Assert.*;

import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.kafka.connect.sink.converter.SinkDocument;

import org.apache.kafka.connect.errors.DataException;
import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.junit.Test;

public class UpsertAsPartOfDocumentStrategyTest {

    @Test
    public void upsertsValueUnderItsEventType() {
        BsonDocument value = BsonDocument.parse("{email: 'a@b', eventType: 'login'}");
        // The strategy's result is cast to UpdateOneModel so its filter, update and options can be
        // inspected.
        UpdateOneModel<?> model = (UpdateOneModel<?>)
                new UpsertAsPartOfDocumentStrategy().createWriteModel(new SinkDocument(null, value));
        assertEquals(BsonDocument.parse("{_id: 'a@b'}"), model.getFilter().toBsonDocument());
        // The entire value, email and eventType included, lands under the field named by
        // eventType, here login.
        assertEquals(new BsonDocument("$set", new BsonDocument("login", value)), model.getUpdate().toBsonDocument());
        assertTrue(model.getOptions().isUpsert());
    }

    @Test
    public void failsWithoutValueOrEmail() {
        // A record with no value must be rejected as a DataException.
        assertThrows(DataException.class, () ->
                new UpsertAsPartOfDocumentStrategy().createWriteModel(new SinkDocument(null, null)));
        // An empty value has no email or eventType, and the test expects the BSON accessor's
        // exception, not a DataException.
        assertThrows(BsonInvalidOperationException.class, () ->
                new UpsertAsPartOfDocumentStrategy().createWriteModel(new SinkDocument(null, new BsonDocument())));
    }
}
