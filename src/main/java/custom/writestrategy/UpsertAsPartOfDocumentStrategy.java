/*
 * Turns each Kafka sink record's value document into a MongoDB upsert keyed by its email field,
 * storing the whole value as a subdocument named after its eventType field.
 */
package custom.writestrategy;

import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.kafka.connect.sink.converter.SinkDocument;
import com.mongodb.kafka.connect.sink.writemodel.strategy.WriteModelStrategy;

import org.apache.kafka.connect.errors.DataException;
import org.bson.BsonDocument;
import org.bson.BsonString;

public class UpsertAsPartOfDocumentStrategy implements WriteModelStrategy {

    private static final String ID_FIELD_NAME = "_id";
    private static final String EVENT_TYPE_FIELD_NAME = "eventType";

    @Override
    public WriteModel<BsonDocument> createWriteModel(final SinkDocument sinkDocument) {

        // Records with no value document fail with DataException instead of producing a write.
        BsonDocument changeStreamDocument = sinkDocument.getValueDoc().orElseThrow(
                () -> new DataException("Missing Value Document")
        );

        System.out.println("changeStreamDocument------------------");
        System.out.println(changeStreamDocument);

        // getString throws if email is absent or not a string, so such records fail here.
        BsonString emailBson =  changeStreamDocument.getString("email");

        String email =emailBson.getValue();

        System.out.println(email);

        // For a value with email "a@b" and eventType "signup", the document with _id "a@b" gets
        // field signup set to the full value, created if absent; each other event type adds its
        // own field beside it.
        return new UpdateOneModel<>(new BsonDocument(ID_FIELD_NAME, emailBson), new BsonDocument("$set",
                new BsonDocument(changeStreamDocument.getString(EVENT_TYPE_FIELD_NAME).getValue(), changeStreamDocument)),
                new UpdateOptions().upsert(true));
    }
}
