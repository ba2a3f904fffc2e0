/*
 * Converts NwsAlertProperties to and from kotlinx.serialization structures with nine string
 * elements, where id is required and the other eight are nullable and optional. serialize writes
 * id, then each optional element in index order, then closes the structure. deserialize accepts
 * elements in whatever order the decoder reports them, records which ones arrived in a bit mask,
 * and passes that mask with the values to the NwsAlertProperties constructor. One static
 * descriptor, built in the static initializer, fixes every element's index, and serialize,
 * deserialize and childSerializers all rely on those indices lining up.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class NwsAlertPropertiesSerializer implements GeneratedSerializer {

    /**
     * Assigned first in the static initializer because the descriptor is built with this instance
     * as its owning serializer.
     */
    public static final NwsAlertPropertiesSerializer INSTANCE;


    /**
     * Element indices 0 to 8 follow the order of the addElement calls; changing that order changes
     * the meaning of every index used below.
     */
    private static final SerialDescriptor descriptor;

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        NwsAlertProperties alert = (NwsAlertProperties) value;
        SerialDescriptor serialDesc = this.getDescriptor();
        final CompositeEncoder output = encoder.beginStructure(serialDesc);
        // Element 0 was added as non-optional, so id is written every time with no null or default
        // check.
        output.encodeStringElement(serialDesc, 0, alert.id);
        // Optional elements are written only when non-null or when the output's
        // shouldEncodeElementDefault asks for defaults; skipped fields decode back as null.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || alert.areaDesc != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, alert.areaDesc);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || alert.headline != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, alert.headline);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || alert.description != null)
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, alert.description);
        if (output.shouldEncodeElementDefault(serialDesc, 4) || alert.instruction != null)
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, alert.instruction);
        if (output.shouldEncodeElementDefault(serialDesc, 5) || alert.severity != null)
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, alert.severity);
        if (output.shouldEncodeElementDefault(serialDesc, 6) || alert.certainty != null)
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, alert.certainty);
        if (output.shouldEncodeElementDefault(serialDesc, 7) || alert.urgency != null)
            output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, alert.urgency);
        if (output.shouldEncodeElementDefault(serialDesc, 8) || alert.event != null)
            output.encodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, alert.event);
        // Closes the structure opened by beginStructure; it must come after every element write.
        output.endStructure(serialDesc);

    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor serialDesc = this.getDescriptor();
        CompositeDecoder input = decoder.beginStructure(serialDesc);
        String id = null;
        String areaDesc = null;
        String headline = null;
        String description = null;
        String instruction = null;
        String severity = null;
        String certainty = null;
        String urgency = null;
        String event = null;
        int idx;
        // Bit n is set when element n is decoded; for example, reading only id and headline gives
        // 1 | 4 = 5, so every other optional field counts as absent.
        int seenBits = 0;

        for (boolean loop = true; loop; ) {
            // Formats may deliver keys in any order, so the loop dispatches on the returned index
            // rather than reading elements in sequence; -1 means no elements remain.
            idx = input.decodeElementIndex(serialDesc);
            switch (idx) {
                case -1 -> loop = false;
                case 0 -> {
                    id = input.decodeStringElement(serialDesc, 0);
                    seenBits |= 1;
                }
                case 1 -> {
                    // The value held so far is passed as the previous value, so a repeated key
                    // hands the decoder what was already read.
                    areaDesc = (String) input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, areaDesc);
                    seenBits |= 2;
                }
                case 2 -> {
                    headline = (String) input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, headline);
                    seenBits |= 4;
                }
                case 3 -> {
                    description = (String) input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, description);
                    seenBits |= 8;
                }
                case 4 -> {
                    instruction = (String) input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, instruction);
                    seenBits |= 16;
                }
                case 5 -> {
                    severity = (String) input.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, severity);
                    seenBits |= 32;
                }
                case 6 -> {
                    certainty = (String) input.decodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, certainty);
                    seenBits |= 64;
                }
                case 7 -> {
                    urgency = (String) input.decodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, urgency);
                    seenBits |= 128;
                }
                case 8 -> {
                    event = (String) input.decodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, event);
                    seenBits |= 256;
                }
                // Any index outside 0 to 8 is rejected rather than skipped.
                default -> throw new UnknownFieldException(idx);
            }
        }

        // Called only after the loop reaches -1, matching the beginStructure call above.
        input.endStructure(serialDesc);
        // The constructor receives the presence seenBits so it can apply defaults and reject a missing
        // id.
        return new NwsAlertProperties(
                seenBits,
                id, areaDesc, headline, description, instruction, severity, certainty, urgency, event);
    }

    @Override
    public KSerializer[] childSerializers() {
        // Positions must match the descriptor's indices: index 0 is plain String for the required
        // id, and indices 1 to 8 are nullable String.
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer[]{
                StringSerializer.INSTANCE,
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
                BuiltinSerializersKt.getNullable(stringSerializer),
        };
    }
    static {
        INSTANCE = new NwsAlertPropertiesSerializer();
        // The element count of 9 must equal the number of addElement calls that follow.
        PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.zenvivan.data.model.NwsAlertProperties", INSTANCE, 9);
        // The second argument is the optional flag; false here is what makes id required on
        // decode.
        pluginDescriptor.addElement("id", false);
        pluginDescriptor.addElement("areaDesc", true);
        pluginDescriptor.addElement("headline", true);
        pluginDescriptor.addElement("description", true);
        pluginDescriptor.addElement("instruction", true);
        pluginDescriptor.addElement("severity", true);
        pluginDescriptor.addElement("certainty", true);
        pluginDescriptor.addElement("urgency", true);
        pluginDescriptor.addElement("event", true);
        // Published only after all nine elements are added, so getDescriptor never returns a
        // partly built descriptor.
        descriptor = pluginDescriptor;

    }

}
