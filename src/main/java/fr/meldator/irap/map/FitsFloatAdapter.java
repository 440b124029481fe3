/*
 * JAXB adapter that turns a float array into big-endian bytes, four per value, and deflates them
 * for XML; reading reverses both steps. Start, end and size lines are printed to standard output.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class FitsFloatAdapter extends XmlAdapter<byte[], float[]> {

	@Override
	public byte[] marshal(float[] data) throws Exception {

		System.out.println("Start Marshalling " + new Date());
		
		// Four bytes per float, so 1000 floats become 4000 bytes before compression.
		byte[] dataByte = new byte[data.length * 4];
		
		int i = 0;
		for (float fData : data) {
			// ByteBuffer writes big-endian by default, and unmarshal relies on that order when it
			// reads the values back.
			for(byte fDataByte : ByteBuffer.allocate(4).putFloat(fData).array()){
				dataByte[i++] = fDataByte;
			}
		}

		Deflater deflater = new Deflater();
		deflater.setInput(dataByte);
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(dataByte.length);
		
		// Marks the input as complete so that the loop below can run the stream to its end.
		deflater.finish();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
		    int count = deflater.deflate(buffer);
		    byteArrayOutputStream.write(buffer, 0, count);
		}
		byteArrayOutputStream.close();
		byte[] dataCompressed = byteArrayOutputStream.toByteArray();
		deflater.end();

		System.out.println("Original: " + dataByte.length / 1024 + " Kb");
		System.out.println("Compressed: " + dataCompressed.length / 1024 + " Kb");
		
		System.out.println("End Marshalling " + new Date());
		
		return dataCompressed;
	}
	
	@Override
	public float[] unmarshal(byte[] dataCompressed) throws Exception {

		System.out.println("Start UnMarshalling " + new Date());
		
		// Decompression
		Inflater inflater = new Inflater();
		inflater.setInput(dataCompressed);
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(dataCompressed.length);
		
		byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
		    int count = inflater.inflate(buffer);
		    byteArrayOutputStream.write(buffer, 0, count);
		}
		
		byteArrayOutputStream.close();
		byte[] dataByte = byteArrayOutputStream.toByteArray();
		inflater.end();
		
		System.out.println("Original: " + dataCompressed.length / 1024 + " Kb");
		System.out.println("Uncompressed: " + dataByte.length / 1024 + " Kb");
		
		// Integer division means any one to three trailing bytes beyond a multiple of four are
		// ignored.
		float[] fData = new float[dataByte.length / 4];
		
		ByteBuffer bb;
		byte[] b = new byte[4];
		for(int i = 0; i<(dataByte.length / 4);i++) {

			b[0] = dataByte[0 + (i*4)];
			b[1] = dataByte[1 + (i*4)];
			b[2] = dataByte[2 + (i*4)];
			b[3] = dataByte[3 + (i*4)];
			
			// The shared four-byte array is wrapped afresh on each pass, so getFloat reads from
			// position 0 in big-endian order, matching marshal.
			bb = ByteBuffer.wrap(b);
			fData[i] = bb.getFloat();
		}
		
		System.out.println("End UnMarshalling " + new Date());
		
		return fData;
	}
}
